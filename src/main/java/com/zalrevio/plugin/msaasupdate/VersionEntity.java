/*
 * Holds the version endpoint's JSON reply as parsed by GsonInit.fromJson in
 * MSaaSUpdate.checkUpdate: a result code and message plus a data object describing the native app
 * download, the web bundle and the metadata version.
 */
package com.zalrevio.plugin.msaasupdate;

import com.google.gson.internal.LinkedTreeMap;

public class VersionEntity {

    /**
     * 0 means success; checkUpdate treats any other value as an error and reports it with msg.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Fields named after the reply's JSON keys; checkUpdate reads channel, apk_url, app_url,
     * webapp_zip_url, webapp_version and metadata_version.
     */
    public static class DataBean {

        private String channel;
        /**
         * Download URL used only when apk_url is null or empty.
         */
        public String app_url;
        private String ios_release_ver;
        private String ios_appstore_url;
        private String android_release_ver;
        private String android_apk_url;
        /**
         * Preferred app download URL passed to MSaaSHelper.checkVersionUpdate.
         */
        public String apk_url;
        /**
         * A non-empty value starts a web bundle download.
         */
        private String webapp_zip_url;
        /**
         * Sent with the meta request as app_assets_version.
         */
        private String webapp_version;
        /**
         * Passed to MSaaSHelper.checkMetaUpdate to decide whether new metadata is downloaded.
         */
        private LinkedTreeMap<String, String> metadata_version;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getIos_release_ver() {
            return ios_release_ver;
        }

        public void setIos_release_ver(String ios_release_ver) {
            this.ios_release_ver = ios_release_ver;
        }

        public String getIos_appstore_url() {
            return ios_appstore_url;
        }

        public void setIos_appstore_url(String ios_appstore_url) {
            this.ios_appstore_url = ios_appstore_url;
        }

        public String getAndroid_release_ver() {
            return android_release_ver;
        }

        public void setAndroid_release_ver(String android_release_ver) {
            this.android_release_ver = android_release_ver;
        }

        public String getAndroid_apk_url() {
            return android_apk_url;
        }

        public void setAndroid_apk_url(String android_apk_url) {
            this.android_apk_url = android_apk_url;
        }

        public String getWebapp_zip_url() {
            return webapp_zip_url;
        }

        public void setWebapp_zip_url(String webapp_zip_url) {
            this.webapp_zip_url = webapp_zip_url;
        }

        public String getWebapp_version() {
            return webapp_version;
        }

        public void setWebapp_version(String webapp_version) {
            this.webapp_version = webapp_version;
        }

        public LinkedTreeMap<String, String> getMetadata_version() {
            return metadata_version;
        }

        public void setMetadata_version(LinkedTreeMap<String, String> metadata_version) {
            this.metadata_version = metadata_version;
        }
    }
}
