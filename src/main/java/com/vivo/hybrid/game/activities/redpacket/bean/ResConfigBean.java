/*
 * Groups the image URLs and the text color for the red-packet popups and floating widgets. Every
 * getter except getColorNumber turns a null field into an empty string, so callers can test with
 * isEmpty without a separate null check.
 */
package com.vivo.hybrid.game.activities.redpacket.bean;

public class ResConfigBean {

  String engineRedPackerWidgets; //悬浮红包窗口入口
  String engineDownWidgets;  //引擎下载窗口入口
  String firstPopPic;    //首次红包弹窗（首次登陆红包）资源
  String totalPopPic;   //累积红包弹窗资源
  String issuePopPic;    //发放阈值弹窗资源
  String popButton;    //关闭按钮资源
  String colorNumber;

  public String getEngineRedPackerWidgets() {
    return engineRedPackerWidgets == null ? "" : engineRedPackerWidgets;
  }

  public void setEngineRedPackerWidgets(String engineRedPackerWidgets) {
    this.engineRedPackerWidgets = engineRedPackerWidgets;
  }

  public String getEngineDownWidgets() {
    return engineDownWidgets == null ? "" : engineDownWidgets;
  }

  public void setEngineDownWidgets(String engineDownWidgets) {
    this.engineDownWidgets = engineDownWidgets;
  }

  public String getFirstPopPic() {
    return firstPopPic == null ? "" : firstPopPic;
  }

  public void setFirstPopPic(String firstPopPic) {
    this.firstPopPic = firstPopPic;
  }

  public String getTotalPopPic() {
    return totalPopPic == null ? "" : totalPopPic;
  }

  public void setTotalPopPic(String totalPopPic) {
    this.totalPopPic = totalPopPic;
  }

  public String getIssuePopPic() {
    return issuePopPic == null ? "" : issuePopPic;
  }

  public void setIssuePopPic(String issuePopPic) {
    this.issuePopPic = issuePopPic;
  }

  public String getPopButton() {
    return popButton == null ? "" : popButton;
  }

  public void setPopButton(String popButton) {
    this.popButton = popButton;
  }

  /**
   * Unlike the other getters, this returns null unchanged when no color was set, so
   * RedPacketState's textColor can become null even though it starts as an empty string.
   */
  public String getColorNumber() {
    return colorNumber;
  }

  public void setColorNumber(String colorNumber) {
    this.colorNumber = colorNumber;
  }
}
