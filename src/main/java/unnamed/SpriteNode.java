package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Node of scene-graph defining spatial relationship of elements.
 */
public final class SpriteNode {
	// === Hierarchy ===
	private Vector children;
	/**
	 * addChild reads this to take a node out of its previous parent's children list, so a node
	 * added this way sits in one list at a time.
	 */
	private SpriteNode parent;
	
	// === Transform ===
	private boolean visible = true; 	// whether this node and children should be painted
	private int x;
	private int y;
	private int scaleX = 65536;		// 1.0 in 16.16 fixed point
	private int scaleY = 65536;

	private Matrix transform = new Matrix();
	private Matrix childTransform = null;			// transformation that gets passed to children
	/**
	 * updateTransform rebuilds the matrix only while this flag is false and then sets it to true.
	 * setPosition clears it to force a rebuild.
	 */
	private boolean transformDirty = false;		// whether "transform" is up to date

	/**
	 * This is one scratch matrix shared by every node. A child's applyTransform overwrites it, so
	 * a node copies it into childTransform before recursing.
	 */
	private static Matrix sharedTransform = new Matrix();



	// === Paintable elements ===	
	private int color = 0x00ff0000;	
	// polylines
	private short[][] polylines;
	private int[]polylineColors;		// optional per-polyline colors, indexed like polylines
	private short markerSize;
	/**
	 * This has the same shape as polylines and holds the results of the last applyTransform. paint
	 * draws these values, never the originals.
	 */
	private short[][] transformedPolylines;
	private short[] markerPosition;
	
	public SpriteNode() {
	}
	
	// === Paintable elements functions ===	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * The transform is marked for a rebuild only when the position actually changes.
	 */
	public final void setPosition(int x, int y) {
		if(this.x != x || this.y != y) {
			this.x = x;
			this.y = y;
			transformDirty = false;
		}
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}
	
	public final void setColor(int color) {
		this.color = color;
	}
	
	/**
	 * polylines must not be null. colors may be null; otherwise it needs one entry per polyline,
	 * because paint indexes it by polyline.
	 */
	public final void setPolylines(short[][] polylines, int[] colors) {
		this.polylines = polylines;
		this.polylineColors = colors;
		transformedPolylines = new short[polylines.length][];
		for(int i=0; i<polylines.length; i++) {
			transformedPolylines[i] = new short[polylines[i].length];
		}
	}

	public final void initMarker(int size) {
		markerSize = (short)size;
		markerPosition = new short[2];
	}

	
	/**
	 * This must run before paint. It composes the parent matrix with this node's local matrix.
	 * Invisible nodes, and nodes with nothing to draw or pass on, are skipped.
	 */
	public final void applyTransform(Matrix parentTransform) {
		if(!visible || (polylines == null && children == null && markerSize <= 0)) {
			return;
		}
		
		Matrix nodeTransform = sharedTransform;
		
		if(parentTransform != null) {
			nodeTransform.set(parentTransform);
			nodeTransform.multiply(getCurrentTransform());
		}
		else {
			nodeTransform.set(getCurrentTransform());
		}
		

		// == Apply transformation for node ==
		
		if(polylines != null) {
			short[][] original = polylines;
			// The pool is asked for 600 shorts. A polyline with more values than the buffer holds
			// makes the arraycopy throw.
			short[] tempVertices = acquireBuffer();
			short[][] transformed = transformedPolylines;		// copy transformed polyline data to another array so that node stays the same and it can be correctly transformed by next render function(s)!
			
			for(int p=0; p<original.length; p++) {
				// now for transformation:
				short[] originalPolyline = original[p];
				// Vertices are stored as interleaved x,y pairs, so a length of 8 means 4 vertices.
				int polylineVertexCount = originalPolyline.length>>1;

				// first copy data to temp-buffer, so can transform
				System.arraycopy(originalPolyline, 0, tempVertices, 0, originalPolyline.length);
				nodeTransform.transformPoints(tempVertices, polylineVertexCount);
				
				// then transformed data to node for rendering later..
				for(int i=0; i<originalPolyline.length; i++) {
					transformed[p][i] = tempVertices[i];
				}
			}
			returnBuffer(tempVertices);
		}
		
		if(markerSize > 0) {
			// transform the node's origin to get the marker position
			short[] vec = acquireBuffer();
			short[] markerPos = markerPosition;
			// Sending the origin (0,0) through the composed matrix gives the node's on-screen
			// position.
			vec[0] = 0;
			vec[1] = 0;
			nodeTransform.transformPoints(vec, 1);
			markerPos[0] = vec[0];
			markerPos[1] = vec[1];
			returnBuffer(vec);
		}
		
		
		// == propagate transformation of this node to children ==
		if(children != null) {
			// The copy is needed because the recursive call reuses sharedTransform.
			childTransform.set(nodeTransform);
			for(int i=0, s=children.size(); i<s; i++) {
				((SpriteNode)children.elementAt(i)).applyTransform(childTransform);	
			}
		}
	}
	
	private static short[] acquireBuffer() {
		return BufferPool.getPool(1).acquire(600);
	}
	private static void returnBuffer(short[] buffer) {
		BufferPool.getPool(1).release();
	}
	
	public final void paint(Graphics g, Matrix parentTransform) {
		if(!visible || (polylines == null && children == null && markerSize <= 0)) {
			return;
		}
		
		if(polylines != null) {
			g.setColor(color);
			short[][] transformedLines = transformedPolylines;
			int[] colors = polylineColors;
			for(int p=0; p<transformedLines.length; p++) {
				if(colors != null) {
					// A per-polyline colour overrides the node colour.
					g.setColor(colors[p]);
				}
				short[] transformed = transformedLines[p];
				int polylineVertexCount = transformed.length >> 1;
				int v=0;
				// N vertices draw N-1 segments, so 4 vertices give 3 lines. A polyline with fewer
				// than 2 vertices draws nothing.
				for(int i=0; i<polylineVertexCount-1; i++) {
					g.drawLine(transformed[v], transformed[v+1], transformed[v+2], transformed[v+3]);
					v += 2;
				}
			}
		}
		
		if(markerSize > 0) {
			g.setColor(color);
			short[] pos = markerPosition;
			// This draws a square centred on the marker. With size 3 the offset is 1, covering
			// pos-1 to pos+1.
			g.fillRect(pos[0]-(markerSize>>1), pos[1]-(markerSize>>1), markerSize, markerSize);
		}
			
		if(children != null) {
			for(int i=0, s=children.size(); i<s; i++) {
				((SpriteNode)children.elementAt(i)).paint(g, null);
			}
		}
	}
	
	private void updateTransform() {
		if(!transformDirty) {
			Matrix trans = transform;
			trans.setIdentity();
			if(x != 0 || y != 0) {
				trans.translate(x, y);
			}
			// Steps with identity values (zero offset, 65536 scale) are skipped.
			if(scaleX != 65536 || scaleY != 65536) {
				trans.scale(scaleX, scaleY);
			}
			transformDirty = true;
		}
	}

	private Matrix getCurrentTransform() {
		updateTransform();
		return transform;
	}
 
	
	/**
	 * The children list and the childTransform buffer are created together on the first add.
	 */
	public final void addChild(SpriteNode child) {
		if(child.parent != null) {
			if(child.parent.children != null) {
				child.parent.children.removeElement(child);
			}
		}
		
		if(children == null) {
			children = new Vector();
			// also create a transformation buffer
			childTransform = new Matrix();
		}
		children.addElement(child);
		child.parent = this;
	}


}
