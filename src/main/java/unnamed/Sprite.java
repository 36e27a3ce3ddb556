/*
 * Holds one frame's geometry and the image region it is cut from, and draws that region at an
 * offset from a given point. loadFrom fills a sprite from a ten-value record, setImage gives a
 * whole set one shared Image, and copyTo and duplicateAll make copies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Entity {

	public short offsetX;
	public short offsetY;
	public short width;
	public short height;
	public short originX;
	public short originY;
	public short frameIndex;
	public short duration;
	private byte flipFlags;
	short regionX;
	short regionY;
	Image image;

	/**
	 * Copies the frame fields and the flip flag but not regionX, regionY or image, which the
	 * target keeps.
	 */
	final void copyTo(Sprite target) {
		target.offsetX = this.offsetX;
		target.offsetY = this.offsetY;
		target.width = this.width;
		target.height = this.height;
		target.originX = this.originX;
		target.originY = this.originY;
		target.frameIndex = this.frameIndex;
		target.duration = this.duration;
		target.flipFlags = this.flipFlags;
	}

	public final int getX() {
		return this.offsetX;
	}

	public final int getY() {
		return this.offsetY;
	}

	public void draw(Graphics graphics, int x, int y) {
		int drawX = x + this.offsetX;
		int drawY = y + this.offsetY;
		short width = this.width;
		short height = this.height;
		short regionX = this.regionX;
		short regionY = this.regionY;
		// Sprites with zero or negative size draw nothing; anchor 20 is TOP | LEFT, so the offset
		// point is the region's top-left corner.
		if (width > 0 && height > 0) {
			graphics.drawRegion(this.image, regionX, regionY, width, height, 0, drawX, drawY, 20);
		}
	}

	static void setImage(Sprite[] sprites, int imageId) {
		// A single load is shared by every sprite in the array.
		Image image = ImageLoader.load(imageId);
		for (int index = 0; index < sprites.length; ++index) {
			sprites[index].image = image;
		}
	}

	final void loadFrom(short[] values) {
		this.offsetX = values[0];
		this.offsetY = values[1];
		this.regionX = values[2];
		this.regionY = values[3];
		this.width = values[4];
		this.height = values[5];
		this.originX = values[6];
		this.originY = values[7];
		// the top bit of values[8] holds the flip flag
		this.frameIndex = (short)(values[8] & 32767);
		this.duration = values[9];
		// For values[8] = -32763 the frame index is 5, and the unsigned shift of the sign-extended
		// int gives 0x1FFFF, so flipFlags becomes -1; without the top bit it is 0.
		this.flipFlags = (byte)(values[8] >>> 15);
	}

	public Sprite duplicate() {
		return new SpriteCopy(this);
	}

	public boolean isBlank() {
		return false;
	}

	public void setFrame(int index) {
	}

	public static void duplicateAll(Sprite[] sprites) {
		// Only the first element is checked: an empty array, or one whose first sprite is blank,
		// is left unchanged.
		if (sprites.length > 0 && !sprites[0].isBlank()) {
			for (int index = 0; index < sprites.length; ++index) {
				sprites[index] = sprites[index].duplicate();
			}
			return;
		}
	}

    Sprite()
    {
    }
}
