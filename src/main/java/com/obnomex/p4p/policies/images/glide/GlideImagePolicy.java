package com.obnomex.p4p.policies.images.glide;

/**
 * How the app loads cover images (with Glide); the app's subclass does the loading
 * (App.getImagesPolicy()).
 */
public class GlideImagePolicy {
}
