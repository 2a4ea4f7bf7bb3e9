/*
 * Base for animatable objects carrying an id and a list of attached tracks. animate first recurses
 * into each reference reported by collectChildren, keeping the smallest returned time, then feeds
 * each track's value for worldTime into setFloatParam and calls onAnimate. findNode searches the
 * same references depth first by id, and duplicate builds a new instance reflectively and copies
 * the id and track list.
 */
package unnamed;

import java.util.Vector;

public abstract class Node {

	protected Node() {
	}

	public final void addTrack(Mesh track) {
		if (track == null)
			throw new NullPointerException("animationTrack is null");

		if (tracks == null)
			tracks = new Vector();

		tracks.addElement(track);
	}

	public final int animate(int worldTime) {
		// Integer.MAX_VALUE is returned when there are no references.
		int result = Integer.MAX_VALUE;
		// collectChildren is called twice: with null to count, then with an array of that size to
		// fill.
		int referenceCount = collectChildren(null);

		if (referenceCount > 0) {
			Node[] references = new Node[referenceCount];
			collectChildren(references);

      for(int i = 0; i < references.length; i++)
        {
                Node reference = references[i];
          
          if (reference == null)
            throw new NullPointerException("a reference is null");

          int nextTime = reference.animate(worldTime);
          
          if (nextTime < result)
            result = nextTime;
        }
		}

		for (int i = 0; i < getTrackCount(); i++) {
			Mesh track = getTrack(i);

			setFloatParam(track.getTargetProperty(), track.getValue(worldTime));
		}

		onAnimate(worldTime);

		return result;
	}

	protected void onAnimate(int worldTime) {
	}

	protected void setFloatParam(int id, float[] value) {
		if (value == null)
			throw new NullPointerException("value is null");
	}

	public Node duplicate() {
		Class c = getClass();

		try {
			// Needs an accessible no-argument constructor; otherwise the checked exceptions are
			// rethrown as IllegalStateException.
			Node copy = (Node) c.newInstance();

			copyTo(copy);

			return copy;
		} catch (InstantiationException e) {
			throw new IllegalStateException("unable to instantiate duplicate");
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("unable to access duplication constructor");
		}
	}

	protected void copyTo(Node target) {
		target.id = id;
    
		for (int i = 0; i < getTrackCount(); i++) {
			Mesh track = getTrack(i);
			target.addTrack(track);
		}
	}

	public final Node findNode(int id) {
		if (id == this.id) {
			return this;
		}

		int referenceCount = collectChildren(null);
    
		if (referenceCount > 0) {
			Node[] references = new Node[referenceCount];
      
			collectChildren(references);

      for(int i = 0; i < references.length; i++)
			{
				Node found = references[i].findNode(id);
        
        if(found != null) return found;
      }
		}

		return null;
	}

	private Mesh getTrack(int i) {
		if (i >= getTrackCount())
			throw new IndexOutOfBoundsException("index > getAnimationTrackCount");

		return (Mesh) tracks.elementAt(i);
	}

	private int getTrackCount() {
		if (tracks == null) { return 0;
		}
		return tracks.size();
	}

	/**
	 * Subclasses may override this to report more references; this version reports only the
	 * tracks, and null just counts them.
	 */
	public int collectChildren(Node[] references) {
		int result = 0;
    int i = 0;

		int trackCount = getTrackCount();
		if (references != null) {
			if (references.length < trackCount) { throw new IndexOutOfBoundsException("references.length < referenceCount");
			}
			for (int j = 0; j < getTrackCount(); j++) {
				Node track = getTrack(j);
				references[(i++)] = track;
			}
		}

		result += trackCount;

		return result;
	}

	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * Created on the first addTrack; null means no tracks.
	 */
	private Vector tracks;
  
	private int id;
}
