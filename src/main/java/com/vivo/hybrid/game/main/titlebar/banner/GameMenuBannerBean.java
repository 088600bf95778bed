package com.vivo.hybrid.game.main.titlebar.banner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeBean;
import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * Holds one game-menu banner, or a notice-only item built by BannerManager whose gameNotice is set
 * and whose other fields stay at their defaults. The adapter reads it to choose the page kind,
 * picture and click action, and BannerManager reads it to filter, build red-dot keys and report.
 */
public class GameMenuBannerBean extends BaseEntity {

    /**
     * Sent in click and exposure reports and used as the unit of the red-dot key.
     */
    private int id;
    /**
     * Loaded by the adapter when it is not told to use the new picture.
     */
    private String image;
    private String title;
    // 运营跳转的url
    private String relateLink;
    // 1.快游戏内部跳转，2.web跳转，4.系统外跳转
    private int relateType;
    private String scene;
    private int sort;
    private int tagId;
    /**
     * Alternate picture: when ticket activities exist BannerManager keeps only banners that have
     * one, and the adapter loads it when useNewPic is set.
     */
    private String newPic;

    /**
     * Only flagged banners can raise a red dot, and only when their id is missing from the stored
     * key.
     */
    private boolean showTitleBarRedDot;

    private SimpleDraweeView imageView;

    // 该实体类用来表示游戏开始弹框
    private GameNoticeBean.GameNotice gameNotice = null;

    public GameMenuBannerBean() {

    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public void setImageView(SimpleDraweeView imageView) {
        this.imageView = imageView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRelateType() {
        return relateType;
    }

    public void setRelateType(int relateType) {
        this.relateType = relateType;
    }

    public String getRelateLink() {
        return relateLink;
    }

    public void setRelateLink(String relateLink) {
        this.relateLink = relateLink;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Non-null makes the adapter render a notice page, and that page's reports use the notice's id
     * instead of id.
     */
    public GameNoticeBean.GameNotice getGameNotice() {
        return gameNotice;
    }

    public void setGameNotice(GameNoticeBean.GameNotice gameNotice) {
        this.gameNotice = gameNotice;
    }

    public String getNewPic() {
        return newPic;
    }

    public void setNewPic(String newPic) {
        this.newPic = newPic;
    }

    public boolean isShowTitleBarRedDot() {
        return showTitleBarRedDot;
    }

    public void setShowTitleBarRedDot(boolean showTitleBarRedDot) {
        this.showTitleBarRedDot = showTitleBarRedDot;
    }
}
