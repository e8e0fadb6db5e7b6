package graphics;

import com.obvora.framework.impl.Game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import gl.Texture;
import gl.TextureRegion;

/**
 * Collects sprites of one texture between a() and i() and draws them with one glDrawElements.
 * Each sprite is a region drawn at its own pixel size, centred on x, y, then scaled and rotated.
 * It draws with the game's current GL, so it outlives a lost GL context.
 */
public class SpriteBatcher {
	private final Game game;
	private final int maxSprites;
	// x, y, u, v per corner, four corners per sprite
	private final float[] vertices;
	private final FloatBuffer vertexBuffer;
	private final ShortBuffer indexBuffer;
	private Texture texture;
	private int count;

	public SpriteBatcher(Game game, int maxSprites) {
		this.game = game;
		this.maxSprites = maxSprites;
		vertices = new float[maxSprites * 16];
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		short[] indices = new short[maxSprites * 6];
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.put(indices).position(0);
	}

	// begin a batch of sprites from this texture
	public void beginBatch(Texture texture) {
		this.texture = texture;
		count = 0;
	}

	// end the batch: draw what was collected
	public void endBatch() {
		if (count == 0)
			return;
		GL10 gl = game.getGL();
		texture.bind();
		vertexBuffer.clear();
		vertexBuffer.put(vertices, 0, count * 16);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertexBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
		vertexBuffer.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
		indexBuffer.position(0);
		gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		count = 0;
	}

	public void drawSprite(float x, float y, TextureRegion region) {
		drawSprite(x, y, 1, 1, 0, region);
	}

	// scaled; a negative scale mirrors
	public void drawSprite(float x, float y, float scaleX, float scaleY, TextureRegion region) {
		drawSprite(x, y, scaleX, scaleY, 0, region);
	}

	public void drawSprite(float x, float y, float angle, TextureRegion region) {
		drawSprite(x, y, 1, 1, angle, region);
	}

	// scaled and rotated by angle degrees (clockwise on the y-down screen)
	public void drawSprite(float x, float y, float scaleX, float scaleY, float angle, TextureRegion region) {
		// a full batch is drawn first
		if (count == maxSprites)
			endBatch();
		float hw = region.width * scaleX / 2;
		float hh = region.height * scaleY / 2;
		float rad = (float) Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		int k = count * 16;
		k = corner(k, x, y, -hw, -hh, cos, sin, region.u1, region.v1);
		k = corner(k, x, y, hw, -hh, cos, sin, region.u2, region.v1);
		k = corner(k, x, y, hw, hh, cos, sin, region.u2, region.v2);
		corner(k, x, y, -hw, hh, cos, sin, region.u1, region.v2);
		count++;
	}

	private int corner(int k, float x, float y, float dx, float dy, float cos, float sin, float u, float v) {
		vertices[k] = x + dx * cos - dy * sin;
		vertices[k + 1] = y + dx * sin + dy * cos;
		vertices[k + 2] = u;
		vertices[k + 3] = v;
		return k + 4;
	}
}
