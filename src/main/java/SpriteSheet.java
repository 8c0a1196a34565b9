/*
 * Loads a packed sprite resource and turns its frames into Images. load reads a length-prefixed
 * body, and parseData splits it into frame sizes, part records, palettes and compressed pixels or
 * an embedded PNG. buildFrames then caches rendered frames for each palette. Rendering runs
 * decodeFrame, which expands a frame into the static decodedPixels buffer, then createPng, which
 * wraps those color indices and a palette into an uncompressed PNG in the static outBuff.
 * drawFrame and drawParts draw from the cache and render on demand when a slot is empty. All
 * sheets share the static buffers, so only one render may run at a time.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	public SpriteSheet()
	{
	}

	public final void load(String pkPath)
	{
		try
		{
			// The stream starts with a 4-byte big-endian length, and exactly that many bytes are
			// then read as the sheet body.
			DataInputStream inputStream = new DataInputStream(pkPath.getClass().getResourceAsStream(pkPath));
			int buffSize = inputStream.readInt();
			byte[] dataBuff = new byte[buffSize];
			inputStream.readFully(dataBuff);
			parseData(dataBuff, 0);
			// Unless formatVersion is 59, every frame is rendered for palette 0 now. formatVersion
			// is never assigned in this class, so it keeps whatever value it had before load.
			if (formatVersion != 59)
			{
				buildFrames(0, 0, -1, -1);
			}

			// A path containing /f6 also gets palettes 1 and 2 rendered, so that sheet must hold
			// at least three palettes.
			if (pkPath.indexOf("/f6") != -1)
			{
				buildFrames(1, 0, -1, -1);
				buildFrames(2, 0, -1, -1);
			}

			// Except for versions 57 and 58, the compressed pixels are dropped after the
			// prerender, and frames not yet cached can no longer be decoded from this sheet's
			// data.
			if (formatVersion != 57)
			{
				if (formatVersion != 58)
				{
					releaseDecoded();
				}
			}

			inputStream.close();
			// Static work buffers are dropped after each load; initBuffers and decodeFrame
			// allocate them again on demand, and the next PNG writes its header and palette anew.
			SpriteSheet.decodedPixels = null;
			SpriteSheet.outBuff = null;
			lastPalette = null;
			System.gc();
			Thread.sleep(100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void parseData(byte[] data, int pos)
	{
		try
		{
			System.gc();
			// The first two bytes of the body are skipped. Every multi-byte field after them is
			// little-endian.
			pos++;
			pos++;
			int normalFrameCount = 0;
			flags = (data[pos++] & 255) + ((data[pos++] & 255) << 8) + ((data[pos++] & 255) << 16) + ((data[pos++] & 255) << 24);
			// directColor is static, so each parse overwrites the value that every sheet sees.
			directColor = (flags & 0x1000) != 0;
			frameCount = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
			if(frameCount>0)
			{
				// Flag bit 2 adds a signed x/y offset pair before each frame's width and height,
				// giving 4 bytes per frame instead of 2.
				if((flags & 2)!=0)
				{
					offsetX= new byte[frameCount];
					offsetY= new byte[frameCount];
				}
				widths = new byte[frameCount];
				heights = new byte[frameCount];
				for(int i=0;i<frameCount; i++)
				{
					if((flags & 2)!=0)
					{
						offsetX[i]= data[pos++];
						offsetY[i]= data[pos++];
					}
					widths[i] = data[pos++];
					heights[i] = data[pos++];
				}
			}

			int partFrameCount = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
			if (partFrameCount > 0)
			{
				// Each part record has four slots: frame index, x offset, y offset and flags, in
				// the order drawPartRecord reads them. Without flag 0x400 the four slots are
				// single signed bytes. With it, x and y are 16-bit, making each record 6 bytes.
				if ((flags & 0x400) == 0)
				{
					partRecords = new short[(partFrameCount << 2)];
					for (int i = 0; i < partRecords.length; i++)
					{
						partRecords[i] = data[pos++];
					}
				}
				else
				{
					partRecords = new short[(partFrameCount << 2)];
					for (int i = 0; i < partRecords.length; i += 4)
					{
						partRecords[i] = data[pos++];
						partRecords[i + 1] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
						partRecords[i + 2] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
						partRecords[i + 3] = data[pos++];
					}
				}
			}

			int graphicFrameCount = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
			if (graphicFrameCount > 0)
			{
				// Each graphic frame has a part-count byte and a 16-bit index of its first part
				// record.
				partCounts = new byte[graphicFrameCount];
				partOffsets = new short[graphicFrameCount];
				for (int i = 0; i < graphicFrameCount; i++)
				{
					partCounts[i] = data[pos++];
					partOffsets[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
				}

				if (!directColor)
				{
					// partData, 4 bytes per graphic frame, is present in the body only when
					// directColor is false.
					int partRecordSize = (graphicFrameCount<<2);
					partData = new byte[partRecordSize];
					for (int i = 0; i < partRecordSize; i++)
					{
						partData[i] = data[pos++];
					}
				}
			}

			int paletteEntryCount = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
			if (paletteEntryCount > 0)
			{
				// The 5 bytes of each entry are copied as they stand and are not read anywhere in
				// this class.
				cellData = new byte[paletteEntryCount * 5];
				System.arraycopy(data, pos, cellData, 0, cellData.length);
				pos += cellData.length;
			}

			int paletteTableCount = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
			if (paletteTableCount > 0)
			{
				// Each entry is 3 bytes: a type byte and a 16-bit index.
				cellTypes = new byte[paletteTableCount];
				cellIndices = new short[paletteTableCount];
				for (int i = 0; i < paletteTableCount; i++)
				{
					cellTypes[i] = data[pos++];
					cellIndices[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
				}
			}

			// A sheet with no frames has no palette or pixel section, so parsing stops here.
			if(frameCount<=0)
			{
				System.gc();
				return;
			}
			if ((flags & 0x1000000) != 0)
			{
				// Reads the palette type, the palette count and the colors per palette. Only type
				// 21781 fills in colors; any other type leaves every palette zeroed.
				short paletteType = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
				paletteCount = data[pos++] & 255;
				int paletteColors = data[pos++] & 255;
				palettes = new int[paletteCount][];
				for (int i = 0; i < paletteCount; i++)
				{
					palettes[i] = new int[paletteColors];
					if (paletteType == 21781)
					{
						for (int m = 0; m < paletteColors; m++)
						{
							// 1-5-5-5 color expanded to ARGB
							int color = (data[pos++] & 255) + ((data[pos++] & 255)<< 8);
							// Example: 0x801F has its top bit set, so alpha is 0xFF000000, and its
							// low five bits 0x1F shift to blue 0xF8, giving 0xFF0000F8. Each 5-bit
							// field lands in the top of its 8-bit channel.
							int alpha = ((color & 0x8000) == 0x8000) ? 0xFF000000 : 0;
							palettes[i][m] = alpha | (color & 0x7C00) << 9 | (color & 0x3E0) << 6 | (color & 0x1F) << 3;
						}
					}
				}

				// Allocated only when absent. buildFrames fills one row per palette later.
				if (images == null)
				{
					images = new Image[paletteCount][];
				}

				compression = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
				if(compression == 25840)
				{
					// decodeShift becomes the number of bits that holds a color index, and
					// decodeMask the mask for those bits. Example: 16 colors gives bitMask 15,
					// four loop passes, decodeMask 16 - 1 = 15 and decodeShift 4.
					int bitMask = paletteColors-1;
					decodeMask = 1;
					decodeShift = 0;
					while (bitMask != 0)
					{
						bitMask >>= 1;
						decodeMask <<= 1;
						decodeShift++;
					}
					decodeMask--;
				}
				if (frameCount > 0)
				{
					pixelOffsets = new short[frameCount];
					int pixelDataSize = 0;
					// first pass: offset of each frame's data and the total size
					int size = pos;
					for (int k = 0; k < frameCount; k++)
					{
						int frameSize = (data[size++] & 255) + ((data[size++] & 255) << 8);
						// Offsets are kept in shorts and read back with & 65535, so every frame
						// must start within the first 65536 bytes of pixelData.
						pixelOffsets[k] = (short) pixelDataSize;
						size += frameSize;
						pixelDataSize += frameSize;
					}

					pixelData = new byte[pixelDataSize];
					for (int k = 0; k < frameCount; k++)
					{
						// The second pass repeats the walk from pos, this time copying each
						// frame's bytes and moving pos past them.
						int frameSize = (data[pos++] & 255) + ((data[pos++] & 255) << 8);
						System.arraycopy(data, pos, pixelData, pixelOffsets[k] & 65535, frameSize);
						pos += frameSize;
					}
				}
			}
			if ((flags & 0x20000000) != 0)
			{
				// An embedded PNG template follows: its length, its bytes, then numPng palettes to
				// splice into it.
				short pngSigSize = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
				int sigAnchor = pos;
				pos += pngSigSize;
				int numPng = data[pos++] & 255;
				int palSize = data[pos++] & 255;
				// A byte cannot hold 256, so a count of zero means 256 colors.
				if (palSize == 0)
				{
					palSize = 256;
				}

				images = new Image[numPng][1];
				// splice each palette into the embedded PNG before decoding it
				for (int k = 0; k < numPng; k++)
				{
					// Offset 41 lies past the 8-byte signature, the 25-byte IHDR chunk and the
					// PLTE length and type. c covers the RGB triples plus the 4-byte CRC. With 256
					// colors c is 772, and alphaStart skips that plus the tRNS length and type,
					// landing at sigAnchor + 821, where 260 bytes of alphas and CRC go.
					int c = palSize * 3 + 4;
					System.arraycopy(data, pos, data, sigAnchor + 41, c);
					pos += c;
					int alphaStart = sigAnchor + 41 + 8 + c;
					c = palSize + 4;
					System.arraycopy(data, pos, data, alphaStart, c);
					pos += c;
					// Each palette yields a row holding one whole-sheet image, decoded from the
					// template as just overwritten. drawFrame later cuts single frames out of it
					// by clipping.
					images[k][0] = Image.createImage(data, sigAnchor, pngSigSize);
				}
			}

			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void buildFrames(int paletteIndex, int startFrame, int endFrame, int srcPaletteIndex)
	{
		// Sheets with an embedded PNG already got their images from parseData, so nothing is
		// rendered here.
		if((flags & 0x20000000)!=0)
		{
			return;
		}
		if(frameCount == 0)
		{
			return;
		}
		// An endFrame of -1 means the last frame, so buildFrames(p, 0, -1, -1) renders every frame
		// of palette p.
		if (endFrame == -1)
		{
			endFrame = frameCount - 1;
		}

		if (images == null)
		{
			images = new Image[paletteCount][];
		}

		if (images[paletteIndex] == null)
		{
			images[paletteIndex] = new Image[frameCount];
		}

		// A non-negative srcPaletteIndex makes this row share another palette's Image objects
		// instead of decoding them.
		if (srcPaletteIndex >= 0)
		{
			for (int i = startFrame; i <= endFrame; i++)
			{
				images[paletteIndex][i] = images[srcPaletteIndex][i];
			}
		}
		else
		{
			// currentPalette is switched for the loop and restored afterwards, so the caller's
			// palette choice survives.
			int lastPaletteIndex = currentPalette;
			currentPalette = paletteIndex;
			System.gc();
			for (int i = startFrame; i <= endFrame; i++)
			{
				int width = widths[i] & 255;
				int height = heights[i] & 255;
				// Frames with zero width or height are left null in the cache.
				if (width > 0 && height > 0)
				{
					decodeFrame(i);
					images[paletteIndex][i] = createPng(palettes[currentPalette], width, height, 0);
				}
			}
			System.gc();

			currentPalette = lastPaletteIndex;
		}
		System.gc();
	}

	private Image renderFrame(int index, int flags, int[] palette)
	{
		// Renders one frame without caching it. flags is passed on as createPng's flipMode, so 1
		// mirrors the frame.
		decodeFrame(index);
		return createPng(palette, widths[index] & 255, heights[index] & 255, flags);
	}

	public final void drawParts(Graphics graphics, int frame, int x, int y, int flags, int w, int h)
	{
		// Part records are drawn in order, so later parts are painted over earlier ones.
		int partCount = partCounts[frame] & 255;
		for (int i = 0; i < partCount; i++)
		{
			drawPartRecord(graphics, frame, i, x, y, flags);
		}
	}

	private void drawPartRecord(Graphics graphics, int frame, int recordIndex, int x, int y, int flags)
	{
		int recordOffset = partOffsets[frame] + recordIndex << 2;
		int partFlags = partRecords[recordOffset + 3] & 255;
		// The part's x and y are added to the caller's position. The low four bits of the part's
		// flags are XORed into the caller's flags, so a mirrored part inside a mirrored frame
		// draws unmirrored.
		drawFrame(graphics, partRecords[recordOffset] & 255, x + partRecords[recordOffset + 1], y + partRecords[recordOffset + 2], flags ^ partFlags & 15);
	}

	public final void setPalette(int index)
	{
		// Versions 57 and 58 ignore the index and always use palette 0.
		if (formatVersion == 57 || formatVersion == 58)
		{
			currentPalette = 0;
		}
		else
		{
			currentPalette = index;
		}
	}

	public final void drawFrame(Graphics graphics, int index, int x, int y, int flags)
	{
		// Only bit 0 of flags is used here, as the mirror request.
		int flipMask = flags & 1;
		Image indexedImage = null;
		int paletteIndex = currentPalette;

		if ((this.flags & 0x20000000) != 0)
		{
			// The sheet holds one image per palette. Clipping to the frame's box at x,y and
			// drawing the image shifted back by the frame's offset shows just that frame; the
			// previous clip is then restored.
			int dx = offsetX[index] & 255;
			int dy = offsetY[index] & 255;
			int clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
			graphics.setClip(x,y,widths[index] & 255, heights[index] & 255);
			graphics.drawImage(images[paletteIndex][0], x - dx, y - dy, 0);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		else if ((images != null) && (paletteIndex < images.length) && (images[paletteIndex] != null))
		{
			// A mirrored image is taken from slot frameCount + index when the row is that long;
			// otherwise slot index is used.
			if (flipMask != 0 && frameCount + index < images[paletteIndex].length)
			{
				indexedImage = images[paletteIndex][frameCount + index];
			}
			if (indexedImage == null)
			{
				indexedImage = images[paletteIndex][index];
			}
		}

		if (indexedImage == null)
		{
			// On a cache miss the frame is rendered now but not stored, so every later call
			// renders it again.
			indexedImage = renderFrame(index, flipMask, palettes[currentPalette]);
			if (indexedImage == null)
			{
				return;
			}
		}
		graphics.drawImage(indexedImage, x, y, 0);
	}

	private byte[] decodeFrame(int index)
	{
		// Returns null once releaseDecoded has dropped the compressed data.
		if (pixelData == null || pixelOffsets == null)
		{
			return null;
		}

		int frameWidth = widths[index] & 255;
		int frameHeight = heights[index] & 255;
		if (decodedPixels == null)
		{
			decodedPixels = new byte[DECODED_PIXELS_SIZE];
		}

		// Output goes into the shared static buffer, so its contents hold only until the next
		// decode.
		byte[] outputData = decodedPixels;
		byte[] inputData = pixelData;
		int inputPosition = pixelOffsets[index] & 65535;
		int outputPosition = 0;
		int remainingPixels = frameWidth * frameHeight;

		if (compression == 25840)
		{
			// run-length: low bits hold the color index, high bits the repeat count
			while (outputPosition < remainingPixels)
			{
				int rleByte = inputData[inputPosition++] & 255;
				byte repeatColorIndex = (byte) (rleByte & decodeMask);
				// The color index sits in the low decodeShift bits of each byte and a count sits
				// above them, and count + 1 pixels are written. Example with decodeShift 4: byte
				// 0x35 writes color 5 four times.
				int repeatCount = rleByte >> decodeShift;
				while (repeatCount-- >= 0)
				{
					outputData[outputPosition++] = repeatColorIndex;
				}
			}
		}

		return outputData;
	}

	private void releaseDecoded()
	{
		// After this call, decodeFrame returns null for every frame.
		pixelData = null;
		pixelOffsets = null;
	}

	private static void initBuffers()
	{
		// The largest frame the decode buffer holds (up to 255 rows) with a 256-color palette:
		// its pixels, 255 row bytes and 1116 bytes of signature and chunks.
		if (outBuff == null)
		{
			outBuff = new byte[DECODED_PIXELS_SIZE + 255 + 1116];
		}
		if (decodedPixels == null)
		{
			decodedPixels = new byte[DECODED_PIXELS_SIZE];
		}
	}

	private static void writeInt(int val)
	{
		// Appends val big-endian at outPos, the byte order PNG uses for lengths, sizes and CRCs.
		outBuff[outPos++] = (byte) ((val >> 24) & 255);
		outBuff[outPos++] = (byte) ((val >> 16) & 255);
		outBuff[outPos++] = (byte) ((val>> 8) & 255);
		outBuff[outPos++] = (byte) (val & 255);
	}

	private static void writeChunk(int start, int len)
	{
		writeInt(len);
		// chunkStart points at the chunk type, so the CRC written after the data covers type and
		// data but not the length. The caller must write exactly len data bytes next.
		chunkStart = outPos;
		System.arraycopy(ChunkBytes,start,outBuff,outPos,4);
		outPos += 4;
	}

	/** PNG chunk names, IHDR parameters, signature and the IEND chunk used to assemble images. */
	private static final byte[] ChunkBytes =
	{
		 73,72,68,82    // IHDR
		,80,76,84,69    // PLTE
		,116,82,78,83   // tRNS
		,73,68,65,84    // IDAT
		,73,69,78,68    // IEND
		,8,3,0,0,0      // bit depth, color type, compression, filter, interlace
		,(byte)137,80,78,71,13,10,26,10 // PNG signature
		,0,0,0,0        // IEND length
		,73,69,78,68    // IEND again
		,-82,66,96,-126 // IEND crc32
	};
	/**
	 * Write position in outBuff, reset to 0 by each createPng.
	 */
	private static int outPos;
	private static int chunkStart;
	/**
	 * lastWidth, lastHeight and lastPalette describe the header and palette chunks still in
	 * outBuff, which lets the next createPng skip rewriting them.
	 */
	private static int lastWidth;
	private static int lastHeight;
	/**
	 * Byte length of the PLTE chunk and optional tRNS chunk last written, skipped over when the
	 * palette repeats.
	 */
	private static int paletteChunkLen;
	private static int[] crcTable;
	private static int[] lastPalette;
	private static byte[] outBuff;
	/** The decode buffer's size: decodeFrame and initBuffers allocate it, whichever runs first. */
	private static final int DECODED_PIXELS_SIZE = 35840;
	private static byte[] decodedPixels;

	private static Image createPng(int[] rgb, int width, int height, int flipMode)
	{
		outPos = 0;
		initBuffers();
		byte[] pixels = decodedPixels;

		int colorCount = rgb.length;
		// The header is reused only when the same palette array and the same size repeat. The
		// palette is compared by identity (==), not by its contents.
		boolean headerChanged = !(rgb == lastPalette && lastWidth == width && lastHeight == height);

		if (headerChanged)
		{
			// PNG signature
			System.arraycopy(ChunkBytes, 25, outBuff, outPos, 8);
			outPos += 8;
			// the ihdr chunk
			writeChunk(0, 13);
			// width, height
			writeInt(width);
			writeInt(height);
			// bit depth, color type, compression, filter, interlace
			System.arraycopy(ChunkBytes, 20, outBuff, outPos, 5);
			outPos += 5;
			// The IHDR CRC covers the type and the 13 data bytes. The signature plus this chunk
			// come to 8 + 25 = 33 bytes, the span skipped when the header repeats.
			writeInt(crc32(outBuff, chunkStart, outPos - chunkStart, 0));
		}
		else
		{
			// header unchanged since the last image
			outPos += 33;
		}
		int dataStart;
		if (rgb != lastPalette)
		{
			// plte + wrappings
			int paletteStart = outPos;
			writeChunk(4, colorCount * 3);
			// this is for determining whether to write transparency
			boolean hasTransparency = false;
			// tRNS chunk
			byte[] alphas = new byte[colorCount];
			// first loop is one big palette chunk
			for (int i = 0; i < colorCount; i++)
			{
				int color = rgb[i];
				outBuff[outPos++] = (byte) ((color >> 16) & 255);
				outBuff[outPos++] = (byte) ((color >> 8) & 255);
				outBuff[outPos++] = (byte) color;
				alphas[i] = (byte) (color >> 24);
				// tRNS is written only when some entry has alpha 0. Once it is written, it carries
				// the alpha byte of every entry.
				if (alphas[i] == 0)
				{
					hasTransparency = true;
				}
			}
			writeInt(crc32(outBuff, chunkStart, outPos - chunkStart, 0));
			// only if there is some transparency do we write transparency
			if (hasTransparency)
			{
				writeChunk(8, colorCount);
				System.arraycopy(alphas, 0, outBuff, outPos, alphas.length);
				outPos += alphas.length;
				writeInt(crc32(outBuff, chunkStart, outPos - chunkStart, 0));
			}
			paletteChunkLen = outPos - paletteStart;
			lastPalette = rgb;
		}
		else
		{
			// palette chunks unchanged since the last image
			outPos += paletteChunkLen;
		}
		// idat
		{
			// width bytes per row, plus one byte at front for filter type each row, all uncompressed
			int dataLength = width * height + height;
			// Example: a 10x4 frame gives 40 + 4 = 44 data bytes. The chunk adds 11 more: the
			// 2-byte zlib header, the 1-byte block header, 4 bytes of LEN and NLEN, and the 4-byte
			// Adler-32. A stored block holds at most 65535 bytes, so width*height + height must
			// stay below that.
			writeChunk(12, dataLength + 11);
			// compression header
			outBuff[outPos++] = 120;
			outBuff[outPos++] = -38;
			// final block, type 0 (stored)
			outBuff[outPos++] = 1;
			// len
			outBuff[outPos++] = (byte) (dataLength);
			outBuff[outPos++] = (byte) (dataLength >>> 8);
			// nlen
			outBuff[outPos++] = (byte) (~dataLength);
			outBuff[outPos++] = (byte) (~dataLength >>> 8);
			// remember where we are starting, so we can adler32
			dataStart = outPos;
			switch (flipMode)
			{
				case 0:
				{
					// filter type 0 (none) for each row, then copy the row
					for (int i = 0; i < height; i++)
					{
						outBuff[outPos++] = 0;
						System.arraycopy(pixels, i * width, outBuff, outPos, width);
						outPos += width;
					}
				}
				break;
				case 1:
				{
					// rows copied mirrored
					for (int i = 0; i < height; i++)
					{
						// rowEnd starts one past the row's last pixel and is pre-decremented, so
						// row i is read from index (i + 1) * width - 1 down to i * width.
						int rowEnd = (i + 1) * width;
						outBuff[outPos++] = 0;
						for (int k = 0; k < width; k++)
						{
							outBuff[outPos++] = pixels[--rowEnd];
						}
					}
				}
				break;
				default:
				break;
			}
			// Recorded for the next call's header-reuse check.
			lastWidth = width;
			lastHeight = height;
			// Adler-32 covers only the row bytes from dataStart on, not the zlib or block headers.
			writeInt((int) adler32(1, outBuff, dataStart, dataLength));
			// crc32
			writeInt(crc32(outBuff, chunkStart, outPos - chunkStart, 0));
		}
		// IEND
		{
			System.arraycopy(ChunkBytes, 33, outBuff, outPos, 12);
			outPos += 12;
		}
		// The Image is built from outBuff, which the next createPng overwrites.
		return Image.createImage(outBuff, 0, outPos);
	}

	private static int crc32(byte[] bytes, int offset, int length, int init)
	{
		if (crcTable == null)
		{
			initCrcTable();
		}
		// Standard CRC-32 with inversion before and after. An init of 0 starts a fresh checksum,
		// which is what every caller here passes.
		int crc = ~init;
		while (length-- != 0)
		{
			// The table is indexed by the low byte; & 255 also strips the sign extension of the
			// byte.
			crc = crcTable[(crc ^ bytes[offset++]) & 255] ^ crc >>> 8;
		}
		return ~crc;
	}

	private static boolean initCrcTable()
	{
		int i;
		// Builds the 256-entry table for the reflected CRC-32 that PNG uses, one entry per byte
		// value, each made by eight shift-and-xor steps.
		crcTable = new int[256];
		for (i = 0; i < 256; i++)
		{
			int j = i;
			for (int bit = 8; bit > 0; bit--)
			{
				if ((j & 1) == 1)
				{
					j = -306674912 ^ (j >>> 1);
				}
				else
				{
					j = j >>> 1;
				}
			}
			crcTable[i] = j;
		}
		return true;
	}

	private static long adler32(long adler, byte[] bytes, int offset, int length)
	{
		// Adler-32 as zlib defines it: s1 sums the bytes and s2 sums s1, both mod 65521. A start
		// value of 1 gives s1 = 1 and s2 = 0.
		long s1 = adler & 65535;
		long s2 = adler >> 16 & 65535;
		while (length-- > 0)
		{
			s1 += bytes[offset++] & 255;
			s2 += s1;
			s1 %= 65521;
			s2 %= 65521;
		}
		return s2 << 16 | s1;
	}

	public static SpriteSheet[] sprites;

	public int formatVersion;

	public static boolean directColor = true;
	public int paletteCount;
	/**
	 * The palette row drawFrame uses; setPalette and buildFrames change it.
	 */
	private int currentPalette;
	/**
	 * Format bits read from the body: 2 for frame offsets, 0x400 for wide part coordinates, 0x1000
	 * for directColor, 0x1000000 for palettes and pixels, and 0x20000000 for an embedded PNG.
	 */
	private int flags;
	public int frameCount;
	public byte[] offsetX;
	public byte[] offsetY;
	public byte[] widths;
	public byte[] heights;
	public byte[] partCounts;
	public short[] partOffsets;
	public byte[] partData;
	public short[] partRecords;
	public byte[] cellData;
	public byte[] cellTypes;
	public short[] cellIndices;
	public int[][] palettes;

	public short compression;
	public int decodeMask;
	public int decodeShift;

	public byte[] pixelData;
	public short[] pixelOffsets;

	/**
	 * One row per palette. A row holds frameCount images, or a single whole-sheet image for sheets
	 * with an embedded PNG.
	 */
	public Image[][] images;
}
