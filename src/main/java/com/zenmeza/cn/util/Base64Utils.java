package com.zenmeza.cn.util;

/**
 * Base64 encoder using the standard alphabet with '+' and '/' and '=' padding.
 */
public class Base64Utils {
    /**
     * Line separator string.  This is the value of <tt>line.separator</tt>
     * property at the moment that this class was loaded.
     */
    private static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    /**
     * Encode table
     */
    private static char[] ENCODE_TABLE = new char[64];

    /**
     * Decode table
     */
    private static byte[] DECODE_TABLE = new byte[128];

    static {
        /** Initialization encode table */
        int i = 0;
        // Indexes 0-25 hold A-Z, 26-51 hold a-z, 52-61 hold 0-9, and 62 and 63 hold '+' and '/'.
        // This order is the Base64 alphabet and must not change.
        for (char c = 'A'; c <= 'Z'; c++) {
            ENCODE_TABLE[i] = c;
            i++;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            ENCODE_TABLE[i] = c;
            i++;
        }
        for (char c = '0'; c <= '9'; c++) {
            ENCODE_TABLE[i] = c;
            i++;
        }
        ENCODE_TABLE[i++] = '+';
        ENCODE_TABLE[i++] = '/';

        /** Initialization decode table */
        for (i = 0; i < DECODE_TABLE.length; i++) {
            // -1 marks characters outside the alphabet. The table covers only 7-bit characters.
            DECODE_TABLE[i] = -1;
        }
        for (i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    /**
     * Encode byte array.
     *
     * @param data byte array
     * @return string of encoded
     */
    public static String encode(byte[] data) {
        // Lines of 76 characters, each followed by the platform line separator, including the last
        // line.
        return encodeChunked(data, 0, data.length, 76, LINE_SEPARATOR);
    }

    /**
     * Encode the specified bytes using chunk method.
     *
     * @param data      byte array
     * @param offset    offset of the beginning position
     * @param len       bytes length
     * @param lineLen   length of each line
     * @param lineSep   line separator string
     * @return string of encoded
     */
    public static String encodeChunked(byte[] data, int offset, int len, int lineLen, String lineSep) {
        // Bytes per line: 76 * 3 / 4 = 57 bytes encode to exactly 76 characters. Any lineLen below
        // 2 gives 0 and is rejected.
        int lenOfGroup = lineLen * 3 / 4;
        if (lenOfGroup <= 0)
            throw new IllegalArgumentException();
        // Ceiling division giving the number of lines. For example, 100 bytes at 57 per line give
        // 2.
        int groups = ((len + lenOfGroup) - 1) / lenOfGroup;
        StringBuilder sb = new StringBuilder(((len + 2) / 3) * 4 + groups * lineSep.length());
        // 对该字符串进行遍历
        for (int i = 0; i < len; i += lenOfGroup) {
            int lenEach = Math.min(len - i, lenOfGroup);
            char[] base64 = encodeBlock(data, offset + i, lenEach);
            // 添加换行符
            sb.append(base64).append(lineSep);
        }
        return sb.toString();
    }

    /**
     * Encode the specified bytes using.
     *
     * @param data      byte array to encoded
     * @param offset    offset of the beginning position
     * @param len       bytes length
     * @return char array
     */
    public static char[] encodeBlock(byte[] data, int offset, int len) {
        // Every started 3-byte group yields 4 characters, so 4 bytes give 8.
        char encoded[] = new char[((len + 2) / 3) * 4];
        int limit = offset + len;
        int i = offset, index = 0;
        // f1 and f2 tell whether a second and a third byte exist. A missing byte is read as 0 and
        // its output character is later replaced by '='.
        while (i < limit) {
            // 取出3字节
            boolean f1 = i + 1 < limit;
            boolean f2 = i + 2 < limit;

            // & 0xFF maps signed bytes to 0-255, so the shifts below carry no sign bits.
            int b1 = data[i++] & 0xFF;
            int b2 = (f1 ? data[i++] : 0) & 0xFF;
            int b3 = (f2 ? data[i++] : 0) & 0xFF;
            // 变比较后的索引1.取第一个字节的6个有效位
            int i1 = b1 >>> 2;
            // 变比较后的索引2.取第一字节的2位和第二个字节的高四位
            int i2 = ((b1 & 0x03) << 4 | b2 >>> 4);
            // 变比较后的索引3.取第二个字节的低4位和第三个字节的前2位
            int i3 = ((b2 & 0xF) << 2 | b3 >>> 6);
            // 变比较后的索引4.取第三个字节的后6位有效数字
            int i4 = b3 & 0x3F;

            // 获得相应编码内的字符
            // 判断是否继续读取字节
            encoded[index++] = ENCODE_TABLE[i1];
            encoded[index++] = ENCODE_TABLE[i2];
            // One trailing byte gives two '=' and two trailing bytes give one.
            encoded[index++] = f1 ? ENCODE_TABLE[i3] : '=';
            encoded[index++] = f2 ? ENCODE_TABLE[i4] : '=';
        }
        return encoded;
    }

}
