package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images, bytes, string tables and sprite tables by resource id from the resource packs.
 */
public final class ImageLoader {

	private static final ResourcePack pack = new ResourcePack();

	public static Image load(int id) {
		return pack.createImage(id, null);
	}

	public static byte[] loadBytes(int id) {
		return pack.readBytes(id);
	}

	public static StringTable loadStringTable(int id) {
		return new StringTable(loadBytes(id));
	}

	/**
	 * A sprite table is a short count, the short id of the image its sprites share, then ten
	 * shorts a sprite (Sprite.loadFrom). An empty entry gives null.
	 */
	public static Sprite[] loadSprites(int id) {
		// The size is checked first, so an empty entry never opens a stream.
		if (pack.getSize(id) == 0) {
			return null;
		}
		DataInputStream in = pack.openStream(id);
		Sprite[] sprites;
		int imageId;
		try {
			// The count is a signed short; a negative value fails here.
			sprites = new Sprite[in.readShort()];
			imageId = in.readShort();
			// One buffer is refilled for each sprite, so loadFrom gets the same array every time.
			short[] values = new short[10];
			for (int i = 0; i < sprites.length; i++) {
				for (int k = 0; k < values.length; k++) {
					values[k] = in.readShort();
				}
				sprites[i] = new Sprite();
				sprites[i].loadFrom(values);
			}
		} catch (IOException e) {
			// A table shorter than its count ends here as an unchecked exception.
			throw new RuntimeException(e.toString());
		}
		// The shared image is set only once every sprite is read.
		Sprite.setImage(sprites, imageId);
		return sprites;
	}

	/** Drops the loaded bank after a batch of loads. */
	public static void release() {
		pack.reset();
	}

	public static Image createImage(byte[] data, int offset, int length) {
		return Image.createImage(data, offset, length);
	}

	public static DataInputStream openStream(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	/** ResourcePack calls this around each decode; no decoder here needs the source kept. */
	public static void setSource(byte[] data, int offset, Object source) {
	}
}
