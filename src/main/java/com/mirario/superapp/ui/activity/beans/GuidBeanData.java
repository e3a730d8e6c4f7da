/*
 * Data for one guide page: a picture URL and an objectFit string.
 */
package com.mirario.superapp.ui.activity.beans;

/**
 * 引导页数据
 */
public class GuidBeanData {
    public String picUrl;
    public String objectFit;

    public String getPicUrl() {
        return picUrl;
    }

    public String getObjectFit() {
        return objectFit;
    }
}
