// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image held in memory as packed ARGB pixels, read from PNG data.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        // The clear flag is ignored here, since a Java array always starts zeroed; the real class
        // leaves its native pixel memory uninitialised when clear is false.
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image;
        try (stream) {
            image = ImageIO.read(stream);
        }
        if (image == null) {
            throw new IOException("Not an image");
        }
        NativeImage nativeImage = new NativeImage(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, nativeImage.width, nativeImage.height, nativeImage.pixels, 0, nativeImage.width);
        return nativeImage;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * The pixel at x, y as ARGB.
     */
    public int getPixel(int x, int y) {
        this.checkAllocated();
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + this.width + "x" + this.height);
        }
        return this.pixels[y * this.width + x];
    }

    private void checkAllocated() {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
