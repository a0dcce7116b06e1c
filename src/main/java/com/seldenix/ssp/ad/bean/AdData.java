/*
 * Gson target for one ad: the render and interaction types choose the layout and the click
 * behaviour, Material holds what is shown, and Interaction may carry a shake config.
 */
package com.seldenix.ssp.ad.bean;

/**
 * The ad data as the ad server sends it (read with gson).
 * renderType "1": full screen, "2": dialog. interactionType 1: app download, other: web page.
 */
public class AdData {
    private String renderType;
    /**
     * When the key is missing from the JSON, this stays 0, which counts as a web page.
     */
    private int interactionType;
    /**
     * May be null when the data has no material.
     */
    private Material material;
    /**
     * Gson builds the object through its no-argument constructor, so a missing interaction key
     * leaves this default and getInteraction is not null; the shake inside it may still be null.
     */
    private Interaction interaction = new Interaction();

    public String getRenderType() {
        return renderType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public Material getMaterial() {
        return material;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public static class Interaction {
        private Shake shake;

        public Shake getShake() {
            return shake;
        }
    }

    /**
     * Texts, icon, the ad's link (deeplink: the page to open, or the app file to download) and
     * one of image, gif or video.
     */
    public static class Material {
        private String title;
        private String desc;
        private String iconurl;
        private String deeplink;
        private String permissionUrl;
        private String privacyUrl;
        private String appIntro;
        private String imageUrl;
        private String gifUrl;
        /**
         * When several are set, loadMaterial prefers the video, then the gif, then the image.
         */
        private String videoUrl;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIconurl() {
            return iconurl;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getPermissionUrl() {
            return permissionUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getAppIntro() {
            return appIntro;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
