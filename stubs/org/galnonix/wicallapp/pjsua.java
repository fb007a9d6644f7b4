package org.galnonix.wicallapp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * STAND-IN for the SWIG binding of the native SIP library (pjsua), which can't be had here.
 * It carries the signalling for real between running copies of the app over UDP; audio belongs
 * to the device and is not carried (mute only changes state).
 *
 * Events reach the app as text through PjsuaAppCallback.onStarted, in the forms the app's
 * receivers split on commas: REG_AGAIN_SUCCESS,acc  REG_TIMED_OUT,acc  ACC_INFO,uri,acc
 * CALL_IS_INCOMING,call  CALL_IS_EARLY_UAC,call  CALL_IS_CONNECTED_UAC,call
 * CALL_DISCONNECTED,code,reason,local (code 200 for a call that was up; local 1 when this side
 * ended it, 0 when the far end did) followed by CALL_IS_DISCONNECTED_UAC or _UAS
 * MESSAGE,from-uri,text  MESSAGE STATUS,code.
 *
 * Wire format: one UTF-8 text datagram per request or response, sent to port 5060 of the host
 * named in the SIP URI; a response goes back to the address and port the request came from.
 * The first line is "METHOD id from-uri to-uri" for a request or "CODE id reason" for a response;
 * the rest of the datagram, after the first newline, is the body.
 *   REGISTER r1 sip:user@host sip:registrar       -> 200 r1 OK
 *   INVITE c1 sip:caller@host sip:callee@host     -> 180 c1 Ringing, then 200 c1 OK or 486 c1 Busy Here
 *   BYE c1 - -  /  CANCEL c1 - -                  -> 200 c1 OK
 *   MESSAGE m1 sip:sender@host sip:to@host \n text -> 200 m1 OK
 *   DTMF c1 - - \n digit                          -> 200 c1 OK
 * The id names the dialog or transaction and is chosen by the side that sends the request.
 * System properties: wicall.sip.bind (local address, default all addresses), wicall.sip.port
 * (default 5060), wicall.sip.reregister (ms between re-registrations, default 30000),
 * wicall.sip.timeout (ms to wait for an answer, default 5000).
 */
public class pjsua {
    static final int SIP_PORT = 5060;

    private static PjsuaAppCallback callback;
    private static DatagramSocket socket;
    private static Thread receiver;
    private static Timer timer;
    private static int nextAcc = 1;
    private static int nextCall = 0;
    private static int nextTransaction = 1;
    private static final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
    private static final Map<Integer, Call> calls = new HashMap<Integer, Call>();
    /** Transactions waiting for an answer: id -> what to do on the answer or on timeout. */
    private static final Map<String, Pending> pending = new HashMap<String, Pending>();
    /** Transactions that had a provisional answer (ringing): they wait for the final one. */
    private static final Set<String> provisional = new HashSet<String>();

    static class Account {
        int id;
        String idUri;
        String registrar;
        boolean registered;
    }

    static class Call {
        int id;
        String dialog;
        String remoteUri;
        SocketAddress remote;
        boolean incoming;
        boolean connected;
        boolean muted;
    }

    interface Pending {
        void answered(int code, String reason);
    }

    public static synchronized void setCallbackObject(PjsuaAppCallback cb) {
        callback = cb;
    }

    public static synchronized int pjsuaStart() {
        if (socket != null)
            return 0;
        try {
            String bind = System.getProperty("wicall.sip.bind");
            int port = Integer.getInteger("wicall.sip.port", SIP_PORT);
            socket = bind == null ? new DatagramSocket(port)
                    : new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bind), port));
        } catch (IOException e) {
            return -1;
        }
        timer = new Timer("pjsua-timer", true);
        final DatagramSocket s = socket;
        receiver = new Thread("pjsua-receiver") {
            public void run() {
                byte[] buf = new byte[65000];
                while (!s.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(p);
                    } catch (IOException e) {
                        break;
                    }
                    handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
        return 0;
    }

    public static int pjsuaRestart() {
        pjsuaDestroy();
        return pjsuaStart();
    }

    public static synchronized void pjsuaDestroy() {
        if (socket != null)
            socket.close();
        if (timer != null)
            timer.cancel();
        socket = null;
        timer = null;
        accounts.clear();
        calls.clear();
        nextAcc = 1;
        nextCall = 0;
        pending.clear();
        provisional.clear();
    }

    /** Adds an account and registers it with the registrar; returns the account id. */
    public static synchronized int pjsuaRegister(String user, String password, String idUri, String realm, String registrarUri) {
        final Account acc = new Account();
        acc.id = nextAcc++;
        acc.idUri = idUri;
        acc.registrar = registrarUri;
        accounts.put(acc.id, acc);
        register(acc);
        long every = Long.getLong("wicall.sip.reregister", 30000L);
        if (timer != null) {
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (pjsua.class) {
                        if (accounts.get(acc.id) != acc) {
                            cancel();
                            return;
                        }
                        register(acc);
                    }
                }
            }, every, every);
        }
        return acc.id;
    }

    private static void register(final Account acc) {
        request("REGISTER", newTransaction("r"), acc.idUri, acc.registrar, "", address(acc.registrar), new Pending() {
            public void answered(int code, String reason) {
                if (accounts.get(acc.id) != acc)
                    return;
                if (code == 200) {
                    acc.registered = true;
                    report("REG_AGAIN_SUCCESS," + acc.id);
                } else {
                    acc.registered = false;
                    report("REG_TIMED_OUT," + acc.id);
                }
            }
        });
    }

    public static synchronized void pjsuaUnregister(int acc) {
        accounts.remove(acc);
    }

    public static synchronized void pjsuaGetAccInfo(int acc) {
        Account a = accounts.get(acc);
        if (a != null)
            report("ACC_INFO," + a.idUri + "," + a.id);
    }

    /** Calls the URI; the call id is reported with CALL_IS_EARLY_UAC when the far end rings. */
    public static synchronized int pjsuaMakecall(String uri) {
        final Call call = new Call();
        call.id = nextCall++;
        call.dialog = newTransaction("c");
        call.remoteUri = uri;
        call.remote = address(uri);
        calls.put(call.id, call);
        request("INVITE", call.dialog, fromUri(uri), uri, "", call.remote, new Pending() {
            public void answered(int code, String reason) {
                if (calls.get(call.id) != call)
                    return;
                if (code == 180) {
                    report("CALL_IS_EARLY_UAC," + call.id);
                    return;
                }
                if (code == 200) {
                    call.connected = true;
                    report("CALL_IS_CONNECTED_UAC," + call.id);
                    return;
                }
                ended(call, code, reason, false);
            }
        });
        return call.id;
    }

    public static synchronized String pjsuaGetCallerid(int call) {
        Call c = calls.get(call);
        return c == null ? "" : c.remoteUri;
    }

    public static synchronized void pjsuaCallAnswer(int call, int code) {
        Call c = calls.get(call);
        if (c == null || !c.incoming)
            return;
        send(code + " " + c.dialog + " " + reason(code), c.remote);
        if (code == 200)
            c.connected = true;
        else if (code >= 300)
            ended(c, code, reason(code), true);
    }

    /** Ends every call: a BYE once connected, CANCEL while ringing out, 603 while ringing in. */
    public static synchronized void pjsuaHangupcall() {
        for (Call c : new ArrayList<Call>(calls.values())) {
            if (c.connected) {
                request("BYE", c.dialog, "-", "-", "", c.remote, null);
                ended(c, 200, "Normal call clearing", true);
            } else if (c.incoming) {
                send("603 " + c.dialog + " " + reason(603), c.remote);
                ended(c, 603, reason(603), true);
            } else {
                request("CANCEL", c.dialog, "-", "-", "", c.remote, null);
                ended(c, 487, reason(487), true);
            }
        }
    }

    public static synchronized int pjsuaGetcalls() {
        return calls.size();
    }

    public static synchronized void pjsuaCallMute(int call) {
        Call c = calls.get(call);
        if (c != null)
            c.muted = true;
    }

    public static synchronized void pjsuaCallUnMute(int call) {
        Call c = calls.get(call);
        if (c != null)
            c.muted = false;
    }

    public static synchronized void SendDTMF(int call, String digit) {
        Call c = calls.get(call);
        if (c != null && c.connected)
            request("DTMF", c.dialog, "-", "-", digit, c.remote, null);
    }

    /** Sends a text message; its delivery is reported as MESSAGE STATUS,code. */
    public static synchronized void pjsuaSendIM(int acc, String toUri, String text) {
        Account a = accounts.get(acc);
        String from = a != null ? a.idUri : fromUri(toUri);
        request("MESSAGE", newTransaction("m"), from, toUri, text, address(toUri), new Pending() {
            public void answered(int code, String reason) {
                report("MESSAGE STATUS," + code);
            }
        });
    }

    // ---- wire ----

    private static synchronized void handle(String text, SocketAddress from) {
        int nl = text.indexOf('\n');
        String first = nl < 0 ? text : text.substring(0, nl);
        String body = nl < 0 ? "" : text.substring(nl + 1);
        String[] f = first.split(" ", 3);
        if (f.length < 2)
            return;
        // a response's reason, or a request's from-uri (the to-uri after it is not needed here)
        String method = f[0], id = f[1], arg = f.length > 2 ? f[2] : "";
        if (!Character.isDigit(method.charAt(0)) && arg.indexOf(' ') > 0)
            arg = arg.substring(0, arg.indexOf(' '));
        if (Character.isDigit(method.charAt(0))) {
            int code = Integer.parseInt(method);
            Pending p;
            if (code < 200) {
                provisional.add(id);
                p = pending.get(id);
            } else {
                provisional.remove(id);
                p = pending.remove(id);
            }
            if (p != null)
                p.answered(code, arg);
            return;
        }
        if (method.equals("REGISTER")) {
            send("200 " + id + " OK", from);
        } else if (method.equals("INVITE")) {
            Call c = new Call();
            c.id = nextCall++;
            c.dialog = id;
            c.remoteUri = arg;
            c.remote = from;
            c.incoming = true;
            calls.put(c.id, c);
            report("CALL_IS_INCOMING," + c.id);
        } else if (method.equals("BYE") || method.equals("CANCEL")) {
            send("200 " + id + " OK", from);
            Call c = byDialog(id);
            if (c != null)
                ended(c, c.connected ? 200 : 487, c.connected ? "Normal call clearing" : reason(487), false);
        } else if (method.equals("MESSAGE")) {
            send("200 " + id + " OK", from);
            report("MESSAGE," + arg + "," + body);
        } else if (method.equals("DTMF")) {
            send("200 " + id + " OK", from);
        }
    }

    /** Reports the end of a call: its last status, and whether this side ended it (1) or not (0). */
    private static void ended(Call c, int code, String reason, boolean local) {
        calls.remove(c.id);
        report("CALL_DISCONNECTED," + code + "," + reason + "," + (local ? 1 : 0));
        report(c.incoming ? "CALL_IS_DISCONNECTED_UAS" : "CALL_IS_DISCONNECTED_UAC");
    }

    private static Call byDialog(String dialog) {
        for (Call c : calls.values())
            if (c.dialog.equals(dialog))
                return c;
        return null;
    }

    private static void request(String method, final String id, String from, String toUri, String body,
                                SocketAddress to, Pending onAnswer) {
        if (onAnswer != null) {
            pending.put(id, onAnswer);
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    public void run() {
                        Pending p;
                        synchronized (pjsua.class) {
                            p = provisional.contains(id) ? null : pending.remove(id);
                            if (p != null)
                                p.answered(408, "Request Timeout");
                        }
                    }
                }, Long.getLong("wicall.sip.timeout", 5000L));
            }
        }
        send(method + " " + id + " " + from + " " + toUri + (body.isEmpty() ? "" : "\n" + body), to);
    }

    private static void send(String text, SocketAddress to) {
        if (socket == null || to == null)
            return;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // an unreachable peer shows as a timeout
        }
    }

    private static void report(String event) {
        if (callback != null)
            callback.onStarted(event);
    }

    private static String newTransaction(String kind) {
        return kind + (nextTransaction++) + "-" + System.identityHashCode(socket);
    }

    /** The identity for a request to this URI: the account registered at its host, else anonymous. */
    private static String fromUri(String toUri) {
        String host = host(toUri);
        for (Account a : accounts.values())
            if (host.equals(host(a.registrar)))
                return a.idUri;
        return "sip:anonymous@" + (socket == null ? "localhost" : socket.getLocalAddress().getHostAddress());
    }

    private static String host(String uri) {
        String h = uri.substring(uri.indexOf('@') + 1);
        if (h.startsWith("sip:"))
            h = h.substring(4);
        int colon = h.indexOf(':');
        return colon < 0 ? h : h.substring(0, colon);
    }

    private static SocketAddress address(String uri) {
        try {
            return new InetSocketAddress(InetAddress.getByName(host(uri)), SIP_PORT);
        } catch (IOException e) {
            return null;
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 180: return "Ringing";
            case 200: return "OK";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return "Status " + code;
        }
    }
}
