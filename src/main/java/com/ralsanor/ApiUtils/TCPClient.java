/*
 * Sends one line over a TCP socket and then hands each line the server sends back to an
 * OnMessageReceived listener. run blocks the calling thread for the whole exchange and delivers
 * callbacks on that same thread; stopClient, called from another thread, ends the read loop once
 * the current readLine returns.
 */
package com.ralsanor.ApiUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {

    public static final String SERVERIP = "";

    public static final int SERVERPORT = 4;

    private OnMessageReceived mMessageListener = null;

    /**
     * Declared volatile so that a stopClient call from another thread is seen by the loop in run.
     */
    private volatile boolean mRun = false;

    private PrintWriter out;

    private BufferedReader in;

    private String serverMessage;

    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    public TCPClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    public void sendMessage(final String message) {
        // Before run has created the writer, or once the stream has failed, the message is dropped
        // without any signal to the caller.
        if (out != null && !out.checkError()) {
            out.println(message);
            out.flush();
        }
    }

    public void stopClient() {
        mRun = false;
    }

    public void run(String message,int timeOutInMIllies) {
        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);

            Socket socket = new Socket(serverAddr, SERVERPORT);
            // Each readLine waits at most this long; a timeout throws, the inner catch takes it,
            // the finally block closes the socket and run returns.
            socket.setSoTimeout(timeOutInMIllies);
            try {
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                        socket.getOutputStream())), true);

                sendMessage(message);

                in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));

                while (mRun) {
                    serverMessage = in.readLine();
                    // A null line means the server closed the stream, which ends the loop.
                    if (serverMessage == null) {
                        break;
                    }
                    if (mMessageListener != null) {
                        mMessageListener.messageReceived(serverMessage);
                    }
                    serverMessage = null;
                }

            } catch (Exception e) {

            } finally {
                socket.close();
            }

        } catch (Exception e) {

        }

    }

}
