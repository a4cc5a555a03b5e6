/*
 * Serializable advertisement entry with an image, link and converted link, service, expiry value
 * and title.
 */
package cn.alnora.commonsdk.entity;

import java.io.Serializable;

public class AdInfo implements Serializable {
  public long id;
  public String image;
  public String link;
  public String service;
  public long expire;
  public String title;
  public String convertLink;
  public int accessSso;//0 从redis获取，1，实时获取
}
