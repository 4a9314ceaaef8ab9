/*
 * Collects POST parameters in insertion order and keeps IsFile true once any added parameter is a
 * file. Callers can then see from one flag whether any file is present.
 */
package com.platform.codes.network;

import java.util.ArrayList;

/**
 * Post请求参数集
 */
public class PostParameterArray {
    private ArrayList<PostParameter> parameters = null;
    /**
     * Either add_PostDate overload sets it when a file parameter arrives. Only Clear sets it back
     * to false.
     */
    public Boolean IsFile = false;

    public PostParameterArray() {
        parameters = new ArrayList<PostParameter>();
    }

    public void Clear() {
        parameters.clear();
        IsFile = false;
    }

    public PostParameterArray(PostParameter parem) {
        parameters = new ArrayList<PostParameter>();
        add_PostDate(parem);
    }

    public PostParameterArray(PostParameter[] par) {
        parameters = new ArrayList<PostParameter>();
        for (PostParameter parem : par) {
            add_PostDate(parem);
        }
    }

    public void add_PostDate(PostParameter parem) {
        parameters.add(parem);
        if (parem.IsFile) {
            IsFile = true;
        }
    }

    public void add_PostDate(String key, Object value) {
        add_PostDate(key, value, false);
    }

    public void add_PostDate(String key, Object value, Boolean isFile) {
        PostParameter parem = new PostParameter();
        parem.setPostData(key, value, isFile);
        if (isFile) {
            IsFile = true;
        }
        parameters.add(parem);
    }

    public int getListSize() {
        if (parameters == null) {
            return 0;
        }
        return parameters.size();
    }

    /**
     * Returns the internal list itself, so items added through it do not update IsFile.
     */
    public ArrayList<PostParameter> getParmesList() {
        return this.parameters;
    }

    public PostParameter getPostData(int index) {
        // A negative or out-of-range index gives null rather than throwing.
        if (index >= 0 && parameters.size() > 0 && index < parameters.size()) {
            return parameters.get(index);
        }
        return null;
    }

    /**
     * The new array holds the same parameter objects, not copies.
     */
    public PostParameter[] toArray() {
        PostParameter[] data = new PostParameter[parameters.size()];
        for (int i = 0; i < parameters.size(); i++) {
            data[i] = parameters.get(i);
        }
        return data;
    }
}
