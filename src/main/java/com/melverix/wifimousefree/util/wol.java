package com.melverix.wifimousefree.util;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a Wake-on-LAN magic packet for the fixed MAC address as a UDP broadcast.
 */
public class wol {
    // 目标 MAC 地址
    private static final String macAddress = "00-00-5E-00-53-01";
    // 设置广播地址
    private static final String broadcastAddress = "255.255.255.255";
    // 设置端口，一般为 9 或 7
    private static final int port = 9;
    public void sendWol() {
        // 将 MAC 地址字符串转换为字节数组
        byte[] macBytes = getMacBytes(macAddress);
        Log.i("sendWol","sendWol");
        // 构建 WoL 数据包
        byte[] bytes = new byte[6 + 16 * macBytes.length];

        // 填充前 6 个字节为 0xFF
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) 0xFF;
        }

        // 填充 MAC 地址重复 16 次
        for (int i = 6; i < bytes.length; i += macBytes.length) {
            System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
        }

        // Any lookup or send failure is silently dropped, and the caller gets no result.
        try {
            // 获取广播地址的 InetAddress 对象
            InetAddress address = InetAddress.getByName(broadcastAddress);

            // 创建 DatagramPacket 对象，设置数据包的内容和目标
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);

            // 创建 DatagramSocket 对象，发送数据包
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                socket.send(packet);
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }

    // 将 MAC 地址字符串转换为字节数组的方法，参数为 MAC 地址字符串，返回值为字节数组
    private static byte[] getMacBytes(String macStr) throws IllegalArgumentException {
        // 创建字节数组，长度为 6
        byte[] bytes = new byte[6];

        // 将 MAC 地址字符串按照横杠分割得到 16 进制字符串数组
        String[] hex = macStr.split("-");

        // 如果分割后的数组长度不为 6，说明 MAC 地址字符串格式错误，抛出异常
        if (hex.length != 6) {
            // getMacBytes runs before the try block in sendWol, so this exception reaches the
            // caller of sendWol.
            throw new IllegalArgumentException("Invalid MAC address format");
        }

        // 将每个 16 进制字符串转换为字节，存入字节数组中
        for (int i = 0; i < 6; i++) {
            // Values 0x80 to 0xFF wrap to negative bytes with the same bits. A part that is not
            // hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }

        // 返回字节数组
        return bytes;
    }
}
