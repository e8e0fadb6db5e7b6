package gl;

/**
 * A rectangle of a texture in pixels (x, y from the top left): its texture coordinates and its
 * size, at which the batcher draws it.
 */
public class TextureRegion {
	public final float u1, v1, u2, v2;
	public final float width, height;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this(texture.width, texture.height, x, y, width, height);
	}

	public TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
		u1 = x / texWidth;
		v1 = y / texHeight;
		u2 = (x + width) / texWidth;
		v2 = (y + height) / texHeight;
		this.width = width;
		this.height = height;
	}
}
