package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 
 * Resources stored in banks.<br>
 * 
 * Each bank holds up to 1024 resources.<br>
 * 
 */
public final class ResourcePack{
	
	/**
	 * The low 10 bits are the index inside a bank; higher bits choose the bank.
	 */
	private static final int BANK_MASK = 0x03FF;
	
	/**
	 * The bank whose data this pack holds.
	 */
	private int loadedBank = -1;		
	//true if the resource data is read into memory with the header
	private boolean extended;
	//true if the current pack is stored in the RAM
	private boolean inMemory;
	
	
	private int[] sizes;
	private byte[] memoryData;
	
	private byte[] flags;

	
	/**
	 * Creates a new image.
	 * @param index the index of the image.
	 * @param imgBuffer unused.
	 * @return the image that was created
	 */
	public final Image createImage(int index,byte[] imgBuffer){
		
		selectBank(index);
		
		int localIndex = index & BANK_MASK;
		byte[] data = getBankData(localIndex);
		// Resources in memory lie one after another in memoryData, so the offset is the sum of the
		// earlier sizes.
		int dataOffset = offsetOf(localIndex);

		ImageLoader.setSource(data,dataOffset,null);
		Image out = ImageLoader.createImage( data ,dataOffset,sizes[localIndex]);
		ImageLoader.setSource(data,dataOffset,null);
		
		return out;
	}
	
	/**
	 * Reads bytes from one of the built in resources
	 * @param index the index of the resource.
	 * @return the bytes that were read
	 * @throws RuntimeException on read failure
	 */
	public final byte[] readBytes(int index){
		
		selectBank(index);
		index = index & BANK_MASK;

		byte[] out = new byte[sizes[index]];
		// Without in-memory data each resource is read from its own part file.
		if (inMemory){
			System.arraycopy(memoryData, offsetOf(index), out, 0, out.length);
		}else{
			byte[] data = out;
			
			
			String path = buildPath(loadedBank, index).toString();
			DataInputStream in = openResource(path);
				
			try{
				in.readFully(data,0,data.length);
			}catch (Exception e){
				throw new RuntimeException(e.toString());
			}finally{
				try{
					in.close();
				}catch (Exception e){
				}
			}
		}
		
		return out;
	}
	
	
	/**
	 * Opens a raw stream for reading a resource.
	 * @param index the index of the resource
	 * @return the DataInputStream, 
	 */
	public final DataInputStream openStream(int index){
		selectBank(index);
		
		int localIndex = index & BANK_MASK;
		byte[] data = getBankData(localIndex);
		int dataOffset = offsetOf(localIndex);
		return ImageLoader.openStream(data,dataOffset,sizes[localIndex]);
	}
	

	
	
	private int offsetOf(int localIndex){
		selectBank(localIndex);
		localIndex = localIndex & BANK_MASK;
		
		int offset = 0;
		if (inMemory){
			// Example: sizes {10,20,5}, index 2 gives offset 30.
			while (--localIndex >= 0){
				offset += sizes[localIndex];
			}
			return offset;
		}else{
			return 0;
		}
	}
	
	

	/**
	 * Gets the flag byte that was stored in the bank header.
	 * @param index the index of the resource.
	 */
	public final byte getFlag(int index){
		selectBank(index);
		index = index & BANK_MASK;
		
		return flags[index];
	}
	

	/**
	 * Returns the data size of a resource. 
	 * @param index the index of the resource.
	 * @return the data size of the resource.
	 */
	public final int getSize(int index){
		selectBank(index);
		index = index & BANK_MASK;
		
		return sizes[index];
	}
	
	private byte[] getBankData(int bankIndex){
		selectBank(bankIndex);
		bankIndex = bankIndex & BANK_MASK;
		
		if (inMemory){
			return memoryData;
		}else{
			return readBytes(bankIndex);
		}
	}
	
	private void selectBank(int index){
		int bank = index >> 10;
		
		// Bank 0 never loads a header here; a bank is only read when it differs from the loaded
		// one.
		if (bank != 0 && bank != loadedBank){
			reset();
			if (bank > 0){
				try{
					DataInputStream in = null;

					inMemory = true;
					extended = true;
					String path = buildPath(bank, -1).toString();
					
					in = openResource(path);

					if (in != null){
						readHeader(in);
						in.close();
					}
				}catch (Exception e){
				}
				// Set after readHeader, which sets it to 0, so the same bank is not read again
				// even if loading failed.
				loadedBank = bank;
			}
		}
	}
	
	
	/**
	 * Reads the bank header from a raw stream.
	 * @param in the stream
	 * @return true on success
	 */
	private boolean readHeader(DataInputStream in){
		reset();
		loadedBank = 0;
		
		boolean success = false;
		try{
			// Low bit of the first byte picks 2-byte or 4-byte big-endian sizes.
			int indexSize = ((in.read() & 0x01) + 1) << 1;

			// Entry count is an unsigned 16-bit value.
			int len = in.readChar();
			
			byte[] buffer = new byte[len*indexSize];
			in.readFully(buffer);
			
			sizes = new int[len];
			//read sizes
			for (int i = 0,k = 0; i < len; ++i){
				for (int j = indexSize - 1; j >= 0; --j){
					sizes[i] |= (buffer[k++] & 0xff) << (j << 3);
				}
			}
			
			flags = new byte[len];
			in.readFully(flags);

			// Extended headers are followed by an int length and then all the resource data.
			if (extended){
				memoryData = new byte[in.readInt()];
				in.readFully(memoryData);
			}
			
			success = true;
		}catch (Exception ex){
			reset();
		}
		
		return success;
	}
	
	/**
	 * Resets all local data.
	 */
	public final void reset(){
		sizes = null;
		flags = null;
		memoryData = null;
		loadedBank = -1;
	}
	
	private DataInputStream openResource(String path){
		
		InputStream in = getClass().getResourceAsStream(path);
		DataInputStream dataIn = null;
		if (in != null){
			dataIn = new DataInputStream(in);
		}
		
		return dataIn;
	}

	private static StringBuffer pathBuffer = new StringBuffer(8);
	
	/**
	 * Builds "/RP<bank>.rp", or "/RP<bank>part<part>.rp" when part is not -1; the buffer is
	 * shared, so calls must not overlap.
	 */
	private static String buildPath(int bank, int part){
		pathBuffer.setLength(0);
		pathBuffer.append('/');
		
		pathBuffer.append("RP");
		GameCanvasLoop.appendInt(pathBuffer, bank);
		if (part != -1){
			pathBuffer.append("part");
			GameCanvasLoop.appendInt(pathBuffer, part);
		}
        
		pathBuffer.append('.');
		
		pathBuffer.append("rp");
		
		return pathBuffer.toString();
	}
}
