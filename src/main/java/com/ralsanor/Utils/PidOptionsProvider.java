package com.ralsanor.Utils;

/** The PID options sent with the RD service CAPTURE intent. */
public class PidOptionsProvider {

    /** One finger, any position, FMR format, PID 2.0, 10 second timeout, production environment. */
    public String getPidOptions() {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\""
                + " timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";
    }
}
