package gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvora.framework.impl.Game;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture from a PNG in the assets (or a bitmap kept in memory), uploaded to the game's GL.
 * It is uploaded again when bound on a GL it was not uploaded to.
 */
public class Texture {
	private final Game game;
	private final String assetName;
	private final Bitmap bitmap;
	private GL10 uploadedGL;
	private int textureId;
	public int width;
	public int height;

	public Texture(Game game, String assetName) {
		this(game, assetName, null);
	}

	// a texture of a bitmap made in code (kept for reloads)
	public Texture(Game game, Bitmap bitmap) {
		this(game, null, bitmap);
	}

	private Texture(Game game, String assetName, Bitmap bitmap) {
		this.game = game;
		this.assetName = assetName;
		this.bitmap = bitmap;
		reload();
	}

	// uploads to the current GL (after the GL context is lost); waits for bind when there is none
	public void reload() {
		Bitmap b = bitmap != null ? bitmap : decode();
		width = b.getWidth();
		height = b.getHeight();
		GL10 gl = game.getGL();
		if (gl != null)
			upload(gl, b);
		if (b != bitmap)
			b.recycle();
	}

	public void bind() {
		GL10 gl = game.getGL();
		if (gl != uploadedGL)
			reload();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	private Bitmap decode() {
		try (InputStream in = game.getAssets().open(assetName)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("can't load texture " + assetName, e);
		}
	}

	private void upload(GL10 gl, Bitmap b) {
		// a new name only on a new GL; on the same GL the old one is filled again
		if (gl != uploadedGL) {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			textureId = ids[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// ARGB_8888 pixels lie in memory as R, G, B, A bytes (alpha premultiplied)
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		b.copyPixelsToBuffer(pixels);
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		uploadedGL = gl;
	}
}
