/*
 * Reads a file in 4 KB chunks, feeds each chunk to an MD5 digest, and returns the digest
 * hex-encoded by Md5Utils.toHex, or null when any step throws.
 */
package com.zenmeza.cn.util2;

import com.zenmeza.cn.wukong.image.Md5Utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Computes a file's MD5 digest and returns it hex-encoded through Md5Utils.toHex.
 */
public class FileMd5 {


	/**
     *
     * description:根据文件路径名计算其对应的md5值
     */
    public static String computeFileMd5(String path){
        MessageDigest messageDigest;
        BufferedInputStream bufferedInputStream=null;
        byte[] buffer=new byte[1024*4];//4k大小
        int len;
        String md5Value=null;
        try{
            messageDigest=MessageDigest.getInstance("MD5");
            bufferedInputStream=new BufferedInputStream(new FileInputStream(path));
            // Only the first len bytes are valid in a short final chunk, so update is given len
            // rather than the buffer size.
            while ((len=bufferedInputStream.read(buffer))>0){
                messageDigest.update(buffer,0,len);
            }
            bufferedInputStream.close();
            md5Value= Md5Utils.toHex(messageDigest.digest());
        }catch (Exception e){
            // A missing or unreadable file lands here, leaving md5Value null for the caller.
            e.printStackTrace();
        }finally {
            // Runs on every path, so the stream is closed even when reading threw before the
            // earlier close.
            if (null!=bufferedInputStream)
                try {
                    bufferedInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return md5Value;
    }
}
