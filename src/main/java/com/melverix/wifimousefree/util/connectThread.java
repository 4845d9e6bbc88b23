/*
 * Opens a TCP connection to a server on port 1978, reads its greeting and reports the outcome
 * through Listener callbacks. Starting the thread runs config_connect and then ReadSystemData,
 * which fill data_socket, sysinfo and the password and luminate flags before the listener is told.
 * Later, veryfyPassword and detectConnection each spawn a short thread that writes a command on
 * the same socket and reads its reply. Listeners should be registered before start, because
 * callbacks fire on these background threads and are skipped while none is set.
 */
package com.melverix.wifimousefree.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class connectThread extends Thread {
    private final String stringIP;
    private Socket data_socket;
    private Listener mListener;
    private disconnectListener mdisListener;
    private String sysinfo;
    /**
     * Set from the server's greeting lines; both stay false until then.
     */
    private boolean needpassword = false;
    private boolean isLuminate = false;

    public interface Listener { // 自定义监听器
        void connectResult(boolean result, Socket socket, String info);
        void verifyresult(boolean result);
        void needpassword(boolean need);
        void luminate(boolean Ok);
    }
    public interface disconnectListener { // 自定义监听器
        void isConnected(boolean result);
    }

    public connectThread(String ip) {
        stringIP = ip;
        mListener= null;
        mdisListener = null;
    }

//TCP连线，建立Data通道
    @Override
    public void run(){
        // On failure the listener gets false with a null socket and empty info; on success it gets
        // connectResult, then luminate, then needpassword, in that order.
        boolean connect = config_connect(stringIP);
        if(!connect)
        {
            if (mListener != null) mListener.connectResult(connect,null,"");
        }

        else{
            ReadSystemData(); //读取服务器返回的系统信息
            if (mListener != null) {
                mListener.connectResult(connect,data_socket, sysinfo); // 监听器开始工作
                mListener.luminate(isLuminate);
                mListener.needpassword(needpassword);
            }
        }
    }

    private String md5(String input) {
        // An empty password yields an empty string instead of a hash, and so does a runtime
        // without MD5.
        if (input.isEmpty()) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF treats each byte as unsigned, and a single digit gets a
                // leading zero, so byte 0x0A becomes "0a" and the 16-byte digest always gives 32
                // hex characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    // 等待一段时间再进行下一次轮询
    private void sleepForNextPoll() throws InterruptedException {
        // 间隔 150ms
        Thread.sleep(150);
    }

    private boolean doVerify(String pwd) { //pwd input from AlertDialog
        String passwordMD5=md5(pwd);
        // The server receives the hex digest, not the plain password, ended by a newline.
        String cmd="verifypassword " + passwordMD5+ "\n";
        try{
            data_socket.getOutputStream().write(cmd.getBytes());
            data_socket.getOutputStream().flush();
            InputStream mypipe = data_socket.getInputStream();
            // Polls every 150 ms and gives up once count passes 15, which is after sixteen waits.
            int maxPolls = 15; // ~2.25秒超时
            int count = 0;

            while (true) {
                if (mypipe.available() > 0) {
                    int bytesToRead = mypipe.available();
                    byte[] buffer = new byte[bytesToRead];
                    if (mypipe.read(buffer, 0, bytesToRead) > 0) {
                        String response = new String(buffer);
                        String[] parts = response.split(" ");
                        // Only the first chunk read is judged. A reply such as "x ok\n" splits on
                        // spaces into two parts and passes because the second part is exactly
                        // "ok\n"; any other reply, or an I/O error, gives false.
                        return parts.length > 1 && parts[1].equals("ok\n");
                    }
                } else {
                    sleepForNextPoll();
                    if (++count > maxPolls) {
                        // 超时仍未收到回复
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
    //密码验证，异步处理，等待BACK SERVER回复，再返回MAIN_ACTIVITY处理
    public void veryfyPassword(String pwd){
        // The blocking exchange runs off the caller's thread, and verifyresult is called from that
        // worker thread.
        new Thread(() -> {
            boolean result = doVerify(pwd);
            if(mListener!=null) mListener.verifyresult(result); // 监听器开始工作
        }).start();

    }
    public void registerListener(Listener listener) {
        mListener = listener;
    }
    public void registerDisconnectListener(disconnectListener listener) {
        mdisListener = listener;
    }

    //ping connection to detect server was disconnected?
    public void detectConnection(){
        new Thread(() -> {
            try{
                // A short read timeout bounds the wait for the reply. A timeout is an IOException,
                // so it is reported as a disconnect, the same as a closed stream.
                data_socket.setSoTimeout(1200);
                String cmd = "ping\n";
                data_socket.getOutputStream().write(cmd.getBytes());
                data_socket.getOutputStream().flush();

                // 入力ストリームから応答を読み取る
                InputStream is = data_socket.getInputStream();
                byte[] buffer = new byte[128];
                int bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    // 流の最後：接続已关闭
                    throw new IOException("\u8bfb\u53d6\u5230\u6d41\u672b\u5c3e\uff0c\u8fde\u63a5\u5df2\u65ad\u5f00");
                }
                String response = new String(buffer, 0, bytesRead);
                Log.i("ping result", response);

                // 1.2秒以内に応答があれば、サーバーは正常に生存しているとみなす

            } catch (IOException e) {
                // 发生异常，说明连接已断开
                if(mdisListener!=null) mdisListener.isConnected(false);
            }finally {
                // 将超时时间还原，以备后用
                try {
                    // Restores the 20-second timeout that was set when the greeting was read.
                    data_socket.setSoTimeout(20000);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    public boolean config_connect(String ip) {
        try {
            // Port 1978 with a 3-second connect timeout. A failed connect closes the socket and
            // returns false, and any other error, such as a bad address, also returns false.
            SocketAddress remoteAddr = new InetSocketAddress(ip, 1978);
            data_socket = new Socket();
            try{
                data_socket.connect(remoteAddr, 3000);
            }catch (IOException e){
                data_socket.close();
                return false;
            }
            data_socket.setKeepAlive(true);
            // No-delay sends small command writes without batching; keep-alive lets the system
            // probe an idle link.
            data_socket.setTcpNoDelay(true);
            if (data_socket.isConnected()) return true;
        } catch (Exception e) {
            return false;
        }
        return false;
        }

    /**
     * Waits up to about 1.65 s for the greeting, polling every 150 ms. The first line must start
     * with "system", or the method returns with sysinfo unset; its second space-separated word
     * becomes sysinfo. Any line containing needpassword or luminateOK sets the matching flag. A
     * first line without a space throws, and the exception is swallowed, leaving the fields as set
     * so far.
     */
    private void ReadSystemData() {
        try {//读取服务器连线后发送的系统信息
            InputStream mypipe = data_socket.getInputStream();
            data_socket.setSoTimeout(20000);
            int maxPolls = 10; // ~1.5秒超时
            int count = 0;
            while (true) {
                if (mypipe.available() > 0) {
                int bytesToRead = mypipe.available();
                byte[] buffer = new byte[bytesToRead];
                    if (mypipe.read(buffer, 0, bytesToRead) > 0) {
                        String response = new String(buffer);
                        Log.i("Read OS info", ":"+response);
                        String[] parts = response.split("\n");
                        if (parts.length > 0) {
                            if (!parts[0].startsWith("system")) {
                                return;
                            }
                            sysinfo = parts[0].split(" ")[1];
                            for (String part : parts) {
                                if (part.contains("needpassword")) {
                                    needpassword = true;
                                    break;
                                }
                            }
                            for (String part : parts) {
                                if (part.contains("luminateOK")) {
                                    isLuminate = true;
                                    break;
                                }
                            }
                            // 检查是否还有剩余数据，如果有则继续读取
                            if (!(mypipe.available() > 0 && mypipe.read(buffer, 0, bytesToRead) > 0)) {
                                return;
                            }
                        }
                    }
                } else {
                    sleepForNextPoll();
                    if (++count > maxPolls) {
                        return;
                    }
                }
            }
        }catch (Exception ignored){}
    }

}
