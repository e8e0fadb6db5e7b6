package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvora.framework.impl.Game;

import gl.Texture;
import gl.TextureRegion;

/**
 * Draws text from a glyph texture of printable ASCII, drawn once in white with the device's
 * default font. The colour comes from glColor4f. Other characters are skipped.
 */
public class GLText {
	private static final int FIRST = 32;
	private static final int LAST = 126;
	private static final int FONT_SIZE = 48;   // pixel size of the glyphs in the texture
	private static final int COLUMNS = 16;
	private static final int ATLAS_WIDTH = 1024;
	private static final int ATLAS_HEIGHT = 512;

	private final Texture texture;
	private final TextureRegion[] glyphs = new TextureRegion[LAST - FIRST + 1];
	private final float lineHeight;
	private final SpriteBatcher batcher;

	public GLText(Game game) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(FONT_SIZE);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		lineHeight = metrics.descent - metrics.ascent;

		// one cell per glyph, 1 pixel of space around each
		float widest = 0;
		for (int c = FIRST; c <= LAST; c++)
			widest = Math.max(widest, paint.measureText(String.valueOf((char) c)));
		int cellWidth = (int) Math.ceil(widest) + 2;
		int cellHeight = (int) Math.ceil(lineHeight) + 2;

		Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH, ATLAS_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int c = FIRST; c <= LAST; c++) {
			String s = String.valueOf((char) c);
			float x = (c - FIRST) % COLUMNS * cellWidth + 1;
			float y = (c - FIRST) / COLUMNS * cellHeight + 1;
			canvas.drawText(s, x, y - metrics.ascent, paint);
			glyphs[c - FIRST] = new TextureRegion(ATLAS_WIDTH, ATLAS_HEIGHT, x, y, paint.measureText(s), lineHeight);
		}
		texture = new Texture(game, bitmap);
		batcher = new SpriteBatcher(game, 128);
	}

	/**
	 * Draws text size pixels high. align 0 centres it on x, y; otherwise a mask: 1 x is the left
	 * edge, 2 x is the right edge, 4 y is the top, 8 y is the bottom.
	 */
	public void draw(float x, float y, String text, int align, int size) {
		float scale = (float) size / FONT_SIZE;
		float width = 0;
		for (int n = 0; n < text.length(); n++) {
			char c = text.charAt(n);
			if (c >= FIRST && c <= LAST)
				width += glyphs[c - FIRST].width * scale;
		}
		float height = lineHeight * scale;
		float left = (align & 1) != 0 ? x : (align & 2) != 0 ? x - width : x - width / 2;
		float centreY = (align & 4) != 0 ? y + height / 2 : (align & 8) != 0 ? y - height / 2 : y;

		batcher.beginBatch(texture);
		for (int n = 0; n < text.length(); n++) {
			char c = text.charAt(n);
			if (c < FIRST || c > LAST)
				continue;
			TextureRegion glyph = glyphs[c - FIRST];
			float w = glyph.width * scale;
			batcher.drawSprite(left + w / 2, centreY, scale, scale, glyph);
			left += w;
		}
		batcher.endBatch();
	}
}
