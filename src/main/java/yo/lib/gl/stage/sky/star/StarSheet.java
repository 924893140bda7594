/*
 * Scatters random star quads over a width-by-height area and draws them all with one indexed draw
 * call through a blink shader. Setters for size, density, enablement and visibility mark the
 * geometry stale, and a deferred action later runs updateVertices. That pass adds stars only for
 * rows between filledHeight and height, appending them to the existing direct vertex and index
 * buffers. A width or density change drops every star and refills from row zero. doInit must load
 * the shader first; doRender skips drawing until buffers exist and the texture is loaded.
 */
package yo.lib.gl.stage.sky.star;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;

import rs.lib.mp.MpRunnable;
import rs.lib.mp.Platform;
import rs.lib.mp.display.ScreenInfo;
import rs.lib.mp.gl.GlDisplayObject;
import rs.lib.mp.gl.ShaderProgram;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.thread.DeferredAction;
import rs.lib.mp.time.TimeSpeed;

/**
 * Draws stars as textured quads in a single draw call
 */
public final class StarSheet extends GlDisplayObject {

	private final Texture texture;
	private int height;
	private int width;
	private float density;

	private boolean isEnabled;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private boolean wereBuffersCreated;
	/**
	 * Rows already populated with stars; updateVertices only generates stars for the band from
	 * here down to height.
	 */
	private int filledHeight;

	private float dpiScale;
	private boolean play;

	private final MpRunnable validate;
	private DeferredAction validateAction;

	private boolean isVisible;
	/**
	 * Floats per vertex: x, y, u, v, blink start, blink period, alpha. This must match the 7 * 4
	 * byte stride and offsets in doRender.
	 */
	private static final int VERTEX_LENGTH = 7;
	private static final short QUAD_VERTEX_COUNT = 4;
	private static final int INDEX_COUNT_PER_QUAD = 6;

	public StarSheet(Texture texture) {
		this.texture = texture;
		this.dpiScale = 1;
		this.density = 1;
		this.isEnabled = true;

		this.validate = new MpRunnable() {
			@Override
			public void run() {
				// When disabled or hidden the pass does nothing, and the geometry stays stale
				// until a later invalidate, such as from setEnabled or setVisible(true).
				if (isEnabled && StarSheet.this.isVisible()) updateVertices();
			}
		};
		this.validateAction = new DeferredAction(validate, "StarSheet");
		// Star count is divided by this squared, so at 280 dpi the scale is 0.5 and four times as
		// many stars are placed as at 560 dpi.
		this.dpiScale = ScreenInfo.getDpi() / 560.0F;
		isVisible = true;
	}

	private void createProgramAndUpload() {
		this.shader = getRenderer().getShaders().load(Platform.getContext(), getRenderer(), "shaders/star_sheet.glsl", Collections.emptySet());
	}

	private void invalidate() {
		this.validateAction.invalidate();
	}

	private void totalInvalidate() {
		this.filledHeight = 0;
		this.vertexBuffer = null;
		this.indexBuffer = null;
		this.wereBuffersCreated = false;
		invalidate();
	}

	private void updateVertices() {
		if (width == 0) {
			return;
		}
		int remainingHeight = height - this.filledHeight;
		double remainingArea = width * remainingHeight;
		// A height that shrank below filledHeight gives a negative area; existing stars are kept
		// and nothing is added.
		if (remainingArea < 0) {
			return;
		}

		final double CONSTANT_DENSITY = 0.002;
		// Example: width 1000, 500 new rows, density 1 and dpiScale 1 give 500000 * 0.002 = 1000
		// quads. Because of ceil, any positive area yields at least one quad.
		double rawStarsCount = remainingArea * CONSTANT_DENSITY * this.density;
		double scaledStarsCount = rawStarsCount / (this.dpiScale * this.dpiScale);
		int quadsCount = (int) Math.ceil(scaledStarsCount);

		if (quadsCount == 0) {
			return;
		}

		int vertexCount = quadsCount * QUAD_VERTEX_COUNT * VERTEX_LENGTH;
		float[] vertices = new float[vertexCount];
		int vertexIndex = 0;

		for (int i = 0; i < quadsCount; i++) {
			float x = (int) Math.floor(Math.random() * width);

			// Y grows negative from -filledHeight, so each new band lies below the stars placed
			// earlier.
			float y = -filledHeight - (int) Math.floor(Math.random() * remainingHeight);

			float periodRandom = (float) Math.random();
			float startRandom = (float) Math.random();
			// Period runs from 15000 to 30000 after truncation, and the start offset falls
			// anywhere within one period.
			float blinkPeriod = (int) ((periodRandom * 15 + 15) * 1000);
			float blinkStartTime = startRandom * blinkPeriod;

			// Quad side runs from 0.5 up to just under 1.49.
			float side = (float) (0.5 + Math.random() * 0.99F);

			// rare stars with a low start value stay fully opaque
			float alpha = startRandom < 0.95F ? (float) (0.3F + Math.random() * 0.7F) : 1;

			// Vertex 0
			vertices[vertexIndex + 0] = x;
			vertices[vertexIndex + 1] = y;
			vertices[vertexIndex + 2] = 0;
			vertices[vertexIndex + 3] = 0;
			vertices[vertexIndex + 4] = blinkStartTime;
			vertices[vertexIndex + 5] = blinkPeriod;
			vertices[vertexIndex + 6] = alpha;

			vertexIndex += VERTEX_LENGTH;

			// The four vertices are the corner, the right neighbour, the lower neighbour and the
			// diagonal, with matching 0/1 texture coordinates.
			vertices[vertexIndex + 0] = x + side;
			vertices[vertexIndex + 1] = y;
			vertices[vertexIndex + 2] = 1;
			vertices[vertexIndex + 3] = 0;
			vertices[vertexIndex + 4] = blinkStartTime;
			vertices[vertexIndex + 5] = blinkPeriod;
			vertices[vertexIndex + 6] = alpha;

			vertexIndex += VERTEX_LENGTH;

			vertices[vertexIndex + 0] = x;
			vertices[vertexIndex + 1] = y + side;
			vertices[vertexIndex + 2] = 0;
			vertices[vertexIndex + 3] = 1;
			vertices[vertexIndex + 4] = blinkStartTime;
			vertices[vertexIndex + 5] = blinkPeriod;
			vertices[vertexIndex + 6] = alpha;

			vertexIndex += VERTEX_LENGTH;

			vertices[vertexIndex + 0] = x + side;
			vertices[vertexIndex + 1] = y + side;
			vertices[vertexIndex + 2] = 1;
			vertices[vertexIndex + 3] = 1;
			vertices[vertexIndex + 4] = blinkStartTime;
			vertices[vertexIndex + 5] = blinkPeriod;
			vertices[vertexIndex + 6] = alpha;

			vertexIndex += VERTEX_LENGTH;
		}

		int indexCount = quadsCount * INDEX_COUNT_PER_QUAD;
		short[] indices = new short[indexCount];
		int indexIndex = 0;

		short indexOffset = 0;
		if (this.vertexBuffer != null) {
			// New indices continue after the vertices already stored, since the capacity divided
			// by 7 is the existing vertex count.
			indexOffset = (short) (this.vertexBuffer.capacity() / VERTEX_LENGTH);
		}

		for (int i = 0; i < quadsCount; i++) {
			// first triangle
			indices[indexIndex + 0] = (short) (indexOffset + 0);
			indices[indexIndex + 1] = (short) (indexOffset + 1);
			indices[indexIndex + 2] = (short) (indexOffset + 2);

			// second triangle
			indices[indexIndex + 3] = (short) (indexOffset + 1);
			indices[indexIndex + 4] = (short) (indexOffset + 3);
			indices[indexIndex + 5] = (short) (indexOffset + 2);

			indexIndex += INDEX_COUNT_PER_QUAD;
			indexOffset += QUAD_VERTEX_COUNT;
		}

		ByteOrder byteOrder = ByteOrder.nativeOrder();

		if (this.vertexBuffer == null) {
			this.vertexBuffer = ByteBuffer
					.allocateDirect(vertices.length * 4)
					.order(byteOrder)
					.asFloatBuffer();
		} else {
			// doRender leaves the position at an attribute offset, so it is reset before reading
			// the old contents.
			this.vertexBuffer.position(0);

			float[] oldVertices = new float[this.vertexBuffer.capacity()];
			this.vertexBuffer.position(0);
			this.vertexBuffer.get(oldVertices);

			// The buffer is reallocated to the exact total size, so capacity always equals the
			// number of stored floats. Render and index code rely on that.
			this.vertexBuffer = ByteBuffer
					.allocateDirect((oldVertices.length + vertices.length) * 4)
					.order(byteOrder)
					.asFloatBuffer();
			this.vertexBuffer.position(0);
			this.vertexBuffer.put(oldVertices);
		}
		this.vertexBuffer.put(vertices);
		// The position is rewound so the next read starts at the first float.
		this.vertexBuffer.position(0);

		if (this.indexBuffer == null) {
			this.indexBuffer = ByteBuffer
					.allocateDirect(indices.length * 2)
					.order(byteOrder)
					.asShortBuffer();
		} else {
			this.indexBuffer.position(0);

			short[] oldIndices = new short[this.indexBuffer.capacity()];
			this.indexBuffer.position(0);
			this.indexBuffer.get(oldIndices);

			this.indexBuffer = ByteBuffer
					.allocateDirect((oldIndices.length + indices.length) * 2)
					.order(byteOrder)
					.asShortBuffer();
			this.indexBuffer.position(0);
			this.indexBuffer.put(oldIndices);
		}
		this.indexBuffer.put(indices);
		this.indexBuffer.position(0);

		// filledHeight now equals height, so another pass with the same size computes zero area
		// and adds nothing.
		this.filledHeight += remainingHeight;
		this.wereBuffersCreated = true;
	}

	@Override
	protected void doDispose() {
		// Pending validation is cancelled first so updateVertices cannot run after disposal.
		this.validateAction.cancel();
		this.validateAction.dispose();
		super.doDispose();
	}

	@Override
	public void doInit() {
		createProgramAndUpload();
		// Schedules the first fill once the shader is loaded.
		invalidate();
	}

	@Override
	public void doRender(float[] transform) {
		if (!this.wereBuffersCreated) {
			return;
		}

		if (!this.texture.isLoaded()) {
			return;
		}

		this.texture.bind(0);

		ShaderProgram shader = this.shader;
		if (shader == null) {
			throw new IllegalStateException("Required value was null.");
		}
		shader.use();
		shader.setUniformMatrix4fv("uMVMatrix", transform, 1);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glEnableVertexAttribArray(3);
		GLES20.glEnableVertexAttribArray(4);

		// Every attribute reads the same interleaved buffer with a 28-byte stride. Moving the
		// position selects each attribute's float offset: 0, 2, 4, 5 and 6.
		GLES20.glVertexAttribPointer(
				0, 2, GLES20.GL_FLOAT, false, 7 * 4, this.vertexBuffer.position(0)
		);

		GLES20.glVertexAttribPointer(
				1, 2, GLES20.GL_FLOAT, false, 7 * 4, this.vertexBuffer.position(2)
		);

		GLES20.glVertexAttribPointer(
				2, 1, GLES20.GL_FLOAT, false, 7 * 4, this.vertexBuffer.position(4)
		);

		GLES20.glVertexAttribPointer(
				3, 1, GLES20.GL_FLOAT, false, 7 * 4, this.vertexBuffer.position(5)
		);

		GLES20.glVertexAttribPointer(
				4, 1, GLES20.GL_FLOAT, false, 7 * 4, this.vertexBuffer.position(6)
		);

		// Milliseconds are scaled by TimeSpeed.divisor, truncated and wrapped at 3600000, which
		// keeps the float uniform small enough to stay precise.
		double uTime = System.currentTimeMillis();
		uTime /= TimeSpeed.divisor;
		uTime = ((long) uTime) % 3600000;
		shader.setUniform1f("uTime", (long) uTime);
		shader.setUniform1f("uBlinkPeriod", 1000L);
		shader.setUniform1f("uAlpha", getAlpha());

		// The capacity covers the indices of every band appended so far.
		GLES20.glDrawElements(
				GLES20.GL_TRIANGLES, this.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.indexBuffer
		);

		GLES20.glDisableVertexAttribArray(0);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
		GLES20.glDisableVertexAttribArray(3);
		GLES20.glDisableVertexAttribArray(4);
	}

	public final boolean getEnabled() {
		return this.isEnabled;
	}

	public final boolean getPlay() {
		return this.play;
	}

	public final Texture getTexture() {
		return this.texture;
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	public final void setDensity(float density) {
		if (this.density == density) return;
		this.density = density;
		// Star counts per band depend on density, so all stars are discarded and regenerated.
		totalInvalidate();
	}

	public final void setEnabled(boolean value) {
		if (this.isEnabled == value) return;
		this.isEnabled = value;
		invalidate();
	}

	public final void setPlay(boolean play) {
		this.play = play;
	}

	/**
	 * A width change drops the stars and refills from row 0. A height-only change appends just the
	 * new band.
	 */
	public final void setSize(int width, int height) {
		if (this.width == width && this.height == height) return;
		if (this.width != width) {
			this.width = width;
			totalInvalidate();
		}
		// Height is stored and revalidated in every case. With an unchanged width, only the new
		// band below filledHeight gets stars.
		this.height = height;
		invalidate();
	}

	@Override
	public void setVisible(boolean value) {
		if (this.isVisible == value) return;
		this.isVisible = value;
		// isVisible() reads the superclass state; the local field only detects changes.
		super.setVisible(value);
		if (value) invalidate();
	}
}
