/*
 * Holds an x/y offset pair and a frame value; the no-argument constructor starts both offsets at
 * 120, the byte constructor at 0.
 */
package unnamed;

public final class Offset {
	public int offsetX;
	public int offsetY;
	
	public int frame;
	
	public Offset(byte pad){
		offsetX = 0;
		offsetY = 0;
		frame = 0;
	}
	
	public Offset(){
		offsetX = 120;
		offsetY = 120;
		frame = 0;
		
	}
}
