package unnamed;

/**
 * A copy of a sprite that draws with an alpha of its own: setFrame(alpha) makes its image from the
 * source sprite's pixels.
 */
final class SpriteCopy extends Sprite {

	private final Sprite source;

	SpriteCopy(Sprite source) {
		this.source = source;
		source.copyTo(this);
	}

	public final boolean isBlank() {
		// A copy always reports itself blank.
		return true;
	}

	public final void setFrame(int alpha) {
		// An empty sprite keeps its image, since a zero-size image cannot be made.
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] rgb = new int[width * height];
		GameCanvasLoop.readPixels(source.image, rgb, width, source.regionX, source.regionY, width, height);
		for (int i = 0; i < rgb.length; i++) {
			// This scales each pixel's alpha by alpha/255 and keeps its colour. For example, pixel
			// alpha 255 at alpha 128 gives 128.
			rgb[i] = ((rgb[i] >>> 24) * alpha / 255) << 24 | (rgb[i] & 0xFFFFFF);
		}
		image = GameCanvasLoop.createImage(rgb, width, height);
		// The new image holds only the sprite's region, so it starts at 0, 0.
		regionX = 0;
		regionY = 0;
	}
}
