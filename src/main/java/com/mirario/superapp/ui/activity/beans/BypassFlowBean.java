/*
 * Bean for one bypass service row: name, URL, id and a tokenAccept string, a selection flag that
 * is the only writable property, and a nested Service holding guide and type strings.
 */
package com.mirario.superapp.ui.activity.beans;

/**
 * 旁路服务
 */
public class BypassFlowBean {
    public String serviceName;
    public String serviceUrl;
    public String serviceId;
    /**
     * Kept as raw text; LoginBypassFlowActivityTest feeds it JSON held inside a string.
     */
    public String tokenAccept;
    public boolean selected;
    public Service service;

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTokenAccept() {
        return tokenAccept;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Service getService() {
        return service;
    }

    public static class Service {
        public String haveGuide;
        public String serviceType;

        public String getHaveGuide() {
            return haveGuide;
        }

        public String getServiceType() {
            return serviceType;
        }
    }
}
