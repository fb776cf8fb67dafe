// Stand-in for the app's back-end server (not part of this repository): the data it keeps.
// Members, customer bank accounts and banks come from members.properties; everything else
// (session keys, OTPs, transactions, ledger entries, complaints) is made while it runs.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class State {

    public static class Member {
        public String userName, password, smsPin, mobile, email, firstName, middleName, lastName, firm, memberType,
                memberId, memberNo, address, city, stateName, pincode, pan;
        /** profile: birth date (yyyy-MM-dd, "" when unknown) and avatar code ("avatar-01".."avatar-06", "" when none) */
        public String birthDate = "", photo = "";
        public BigDecimal balance, aepsBalance, minBalance, discount;
        /** device type code to name */
        public Map<String, String> devices = new LinkedHashMap<>();
        public List<SelfBank> banks = new ArrayList<>();
        public List<Txn> txns = new ArrayList<>();
        public List<Ledger> mainLedger = new ArrayList<>();
        public List<Ledger> aepsLedger = new ArrayList<>();
        /** the key the app must send next (the last NewSessionKey handed out) */
        public String sessionKey = "";
        public String userSessionId = "";
        /** purpose ("login", "password", "pin", "mobile", "email") to the OTP last issued for it */
        public Map<String, String> otps = new LinkedHashMap<>();
        public boolean autoNeft = false;
        /** a blocked member's balance is refused (STCODE 1) */
        public boolean blocked = false;
        public String neftDays = "0", neftTime = "", neftStatus = "0", neftAutoNo = "0";

        public String fullName() {
            return (firstName + " " + (middleName.isEmpty() ? "" : middleName + " ") + lastName).trim();
        }
    }

    public static class SelfBank {
        public String autoNo, bankId, bankName, branch, holder, accountNo, ifsc;
    }

    public static class Account {
        public String aadhaar, iin, name, mobile;
        public BigDecimal balance;
    }

    /** One transaction of a member: AEPS (balance inquiry, withdrawal, deposit, Aadhaar pay), wallet move or bank payout. */
    public static class Txn {
        public String trnNo, date, type, serviceName, aadhaar, iin, bankName, customerMobile, status, responseCode, responseMsg,
                stan, rrn, requestId, authCode, remarks, accountNo, ifsc, branch, holder, complaint = "";
        /** a money transfer's sender name and beneficiary mobile number */
        public String senderName = "", beneMobile = "";
        public BigDecimal amount = BigDecimal.ZERO, accountBalance, discount = BigDecimal.ZERO;
        public boolean confirmed;
    }

    public static class Ledger {
        public String date, particulars;
        public BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO, balance;
    }

    public final List<Member> members = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    /** IIN to bank name */
    public final Map<String, String> banks = new LinkedHashMap<>();
    /** IIN to the AEPS services the bank offers: D deposit, W withdrawal, B balance inquiry, A Aadhaar Pay */
    public final Map<String, String> bankServices = new LinkedHashMap<>();
    /** city id to name */
    public final Map<String, String> cities = new LinkedHashMap<>();
    /** true while the server is under maintenance: the balance call answers STCODE 77 */
    public volatile boolean down = false;

    private final SecureRandom random = new SecureRandom();
    private long trnCounter = 100000;
    private int stanCounter = 1;
    private int bankAutoNo = 1;

    public static State load() throws Exception {
        Properties p = new Properties();
        String path = System.getProperty("server.data");
        File file = new File(path != null ? path : "stubs/server/members.properties");
        InputStream in = file.exists() ? new FileInputStream(file) : State.class.getResourceAsStream("members.properties");
        if (in == null) throw new IllegalStateException("members.properties not found (set -Dserver.data=<file>)");
        try {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        State s = new State();
        for (int i = 1; p.getProperty("bank." + i) != null; i++) {
            String[] b = p.getProperty("bank." + i).split("\\|", -1);
            s.banks.put(b[0].trim(), b[1].trim());
            s.bankServices.put(b[0].trim(), b.length > 2 ? b[2].trim().toUpperCase() : "DWBA");
        }
        for (int i = 1; p.getProperty("city." + i) != null; i++) {
            String[] c = p.getProperty("city." + i).split("\\|", -1);
            s.cities.put(c[0].trim(), c[1].trim());
        }
        for (int i = 1; p.getProperty("account." + i) != null; i++) {
            String[] a = p.getProperty("account." + i).split("\\|", -1);
            Account acc = new Account();
            acc.aadhaar = a[0].trim();
            acc.iin = a[1].trim();
            acc.name = a[2].trim();
            acc.balance = money(a[3]);
            acc.mobile = a[4].trim();
            s.accounts.add(acc);
        }
        for (int i = 1; p.getProperty("member." + i + ".username") != null; i++) {
            String k = "member." + i + ".";
            Member m = new Member();
            m.userName = p.getProperty(k + "username", "");
            m.password = p.getProperty(k + "password", "");
            m.smsPin = p.getProperty(k + "smspin", "");
            m.mobile = p.getProperty(k + "mobile", "");
            m.email = p.getProperty(k + "email", "");
            m.firstName = p.getProperty(k + "firstname", "");
            m.middleName = p.getProperty(k + "middlename", "");
            m.lastName = p.getProperty(k + "lastname", "");
            m.firm = p.getProperty(k + "firm", "");
            m.memberType = p.getProperty(k + "membertype", "Retailer");
            m.memberId = p.getProperty(k + "memberid", "");
            m.memberNo = p.getProperty(k + "memberno", "");
            m.address = p.getProperty(k + "address", "");
            m.city = p.getProperty(k + "city", "");
            m.stateName = p.getProperty(k + "state", "");
            m.pincode = p.getProperty(k + "pincode", "");
            m.pan = p.getProperty(k + "pan", "");
            m.birthDate = p.getProperty(k + "birthdate", "");
            m.balance = money(p.getProperty(k + "balance", "0"));
            m.aepsBalance = money(p.getProperty(k + "aepsbalance", "0"));
            m.minBalance = money(p.getProperty(k + "minbalance", "0"));
            m.discount = money(p.getProperty(k + "discount", "0"));
            m.autoNeft = p.getProperty(k + "autoneft", "0").trim().equals("1");
            for (String d : p.getProperty(k + "devices", "").split(",")) {
                String[] td = d.split(":");
                if (td.length == 2) m.devices.put(td[0].trim(), td[1].trim());
            }
            for (int j = 1; p.getProperty(k + "bank." + j) != null; j++) {
                String[] b = p.getProperty(k + "bank." + j).split("\\|", -1);
                s.addSelfBank(m, b[0].trim(), b[1].trim(), b[2].trim(), b[3].trim(), b[4].trim());
            }
            s.members.add(m);
        }
        return s;
    }

    public static BigDecimal money(String text) {
        return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    public synchronized SelfBank addSelfBank(Member m, String bankId, String branch, String holder, String accountNo, String ifsc) {
        SelfBank b = new SelfBank();
        b.autoNo = String.valueOf(bankAutoNo++);
        b.bankId = bankId;
        b.bankName = banks.containsKey(bankId) ? banks.get(bankId) : bankId;
        b.branch = branch;
        b.holder = holder;
        b.accountNo = accountNo;
        b.ifsc = ifsc;
        m.banks.add(b);
        return b;
    }

    public synchronized Member byUserName(String userName) {
        for (Member m : members) if (m.userName.equalsIgnoreCase(userName == null ? "" : userName.trim())) return m;
        return null;
    }

    public synchronized Member byMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile == null ? "" : mobile.trim())) return m;
        return null;
    }

    /** The member with this mobile number whose SMS PIN is pin, or null. */
    public synchronized Member byMobileAndPin(String mobile, String pin) {
        Member m = byMobile(mobile);
        return m != null && m.smsPin.equals(pin) ? m : null;
    }

    public synchronized Account account(String aadhaar, String iin) {
        for (Account a : accounts) if (a.aadhaar.equals(aadhaar) && a.iin.equals(iin)) return a;
        return null;
    }

    public synchronized String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** A random 6-digit OTP for purpose, kept to check and written to the log in place of an SMS. */
    public synchronized String issueOtp(Member m, String purpose, String toMobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        m.otps.put(purpose, otp);
        System.out.println("OTP for " + toMobile + ": " + otp);
        return otp;
    }

    /** True once if otp is the OTP issued for purpose; a used OTP is spent. */
    public synchronized boolean checkOtp(Member m, String purpose, String otp) {
        String expected = m.otps.get(purpose);
        if (expected == null || otp == null || !expected.equals(otp.trim())) return false;
        m.otps.remove(purpose);
        return true;
    }

    /** The OTP issued last for a member's mobile number (the value the log shows), or null. */
    public synchronized String lastOtp(String mobile) {
        for (Member m : members) {
            if (m.mobile.equals(mobile) && !m.otps.isEmpty()) {
                String last = null;
                for (String v : m.otps.values()) last = v;
                return last;
            }
        }
        // an OTP sent to a new mobile number (change of mobile) is kept under the member's own number
        return null;
    }

    public synchronized String nextTrnNo() {
        return String.valueOf(++trnCounter);
    }

    /** Adds a successful transaction of this service and amount, numbered and dated now, to the member's history. */
    public synchronized Txn txn(Member m, String service, BigDecimal amount) {
        Txn t = new Txn();
        t.trnNo = nextTrnNo();
        t.date = now();
        t.type = service;
        t.serviceName = service;
        t.amount = amount;
        t.status = "Success";
        m.txns.add(t);
        return t;
    }

    public synchronized String nextStan() {
        stanCounter = stanCounter % 999999 + 1;
        return String.format("%06d", stanCounter);
    }

    public synchronized String nextRrn() {
        return new SimpleDateFormat("yyDDDHH").format(new Date()) + String.format("%05d", random.nextInt(100000));
    }

    public static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    public static String fmt(BigDecimal amount) {
        return amount == null ? "0.00" : amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Adds a ledger line for a move of amount (positive credit, negative debit) and applies it. */
    public synchronized void post(Member m, boolean aepsWallet, BigDecimal amount, String particulars) {
        Ledger l = new Ledger();
        l.date = now();
        l.particulars = particulars;
        if (amount.signum() >= 0) l.credit = amount;
        else l.debit = amount.negate();
        if (aepsWallet) {
            m.aepsBalance = m.aepsBalance.add(amount);
            l.balance = m.aepsBalance;
            m.aepsLedger.add(l);
        } else {
            m.balance = m.balance.add(amount);
            l.balance = m.balance;
            m.mainLedger.add(l);
        }
    }
}
