/*
 * Holds one key/value pair of a POST request, a flag marking the value as a file, and an optional
 * per-file upload size limit.
 */
package com.platform.codes.network;

/**
 * Post请求参数描述
 */
public class PostParameter {
    public String Key = null;
    public Object Value = null;
    public Boolean IsFile = false; //标注是否文件

    /**
     * Stays 0 unless the four-argument constructor sets it.
     */
    public long m_uploadMaxLenght = 0;//最大单文件上传大小

    public PostParameter() {

    }

    public PostParameter(String key, Object value) {
        setPostData(key, value);
    }

    public PostParameter(String key, Object value, boolean IsFile) {
        setPostData(key, value, IsFile);
    }

    public PostParameter(String key, Object value, boolean IsFile, long maxLenght) {
        setPostData(key, value, IsFile);
        m_uploadMaxLenght = maxLenght;
    }

    public void setPostData(String key, Object value) {
        setPostData(key, value, false);
    }

    /**
     * Overwrites key, value and file flag together and leaves the size limit unchanged.
     */
    public void setPostData(String key, Object value, Boolean isFile) {
        this.Key = key;
        this.Value = value;
        this.IsFile = isFile;
    }
}
