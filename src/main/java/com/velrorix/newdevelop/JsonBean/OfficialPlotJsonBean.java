/*
 * Holds an official plot response as two nested objects: a status with a result code and
 * description, and the plot itself with title, content, image, HTML location and last update time.
 * Every value is kept as a string. Each field has a plain getter and setter with no validation, so
 * any field left unset reads back as null.
 */
package com.velrorix.newdevelop.JsonBean;

public class OfficialPlotJsonBean {

    private StatusBean status;

    private OfficialplotBean officialplot;

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public OfficialplotBean getOfficialplot() {
        return officialplot;
    }

    public void setOfficialplot(OfficialplotBean officialplot) {
        this.officialplot = officialplot;
    }

    /**
     * Result and describe are stored as raw strings; nothing in this class checks the result
     * value.
     */
    public static class StatusBean {
        private String result;
        private String describe;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    /**
     * Every plot field, including lastupdatetime, stays an unparsed string, so consumers must
     * convert times or locations themselves.
     */
    public static class OfficialplotBean {
        private String plottile;
        private String plotcontent;
        private String plotimage;
        private String htmlurl;
        private String lastupdatetime;

        public String getPlottile() {
            return plottile;
        }

        public void setPlottile(String plottile) {
            this.plottile = plottile;
        }

        public String getPlotcontent() {
            return plotcontent;
        }

        public void setPlotcontent(String plotcontent) {
            this.plotcontent = plotcontent;
        }

        public String getPlotimage() {
            return plotimage;
        }

        public void setPlotimage(String plotimage) {
            this.plotimage = plotimage;
        }

        public String getHtmlurl() {
            return htmlurl;
        }

        public void setHtmlurl(String htmlurl) {
            this.htmlurl = htmlurl;
        }

        public String getLastupdatetime() {
            return lastupdatetime;
        }

        public void setLastupdatetime(String lastupdatetime) {
            this.lastupdatetime = lastupdatetime;
        }
    }
}
