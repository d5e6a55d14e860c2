/*
 * Holds the version list answer as Version entries, each with one version string and no setters.
 */
package com.ralvizo.hejing.bean;

import java.util.List;

/**
 * The version list answer (app/version).
 */
public class VersionBean {
    private List<Version> result;

    public List<Version> getResult() {
        return result;
    }

    public static class Version {
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
