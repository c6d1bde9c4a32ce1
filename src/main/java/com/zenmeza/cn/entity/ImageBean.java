/*
 * Public-field holder for one image's id and URL plus a forward link and title.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class ImageBean implements Serializable {

    public int imgId; //对应该图片的Id
    public String url; //图片对应的网址

    public String forwardUrl; //对应此广告的网站
    public String forwardTitle; //对应网站的标题
}
