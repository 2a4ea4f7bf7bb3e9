/*
 * Stores keyframe times and value vectors for one animated property and evaluates them at a given
 * time. setInterpolation sizes the segment scratch arrays and setDimensions allocates key storage;
 * evaluate then uses step lookup through findSegment or a two-key blend through interpolate, which
 * writes the bracketing key indices and times into segmentIndices and segTimes before blending.
 * Loop mode 193 wraps time by duration, other modes clamp to the end keys.
 */
package unnamed;

public final class KeyframeTrack
  extends Node
{
  private int keyframeCount;
  private int componentCount;
  private int interpolation;
  private int duration;
  private int loopMode;
  /**
   * firstKey and lastKey bound the keys the segment searches consider.
   */
  private int firstKey;
  private int lastKey;
  /**
   * The linear searches take the first bracket they meet, so they expect times to rise from
   * firstKey to lastKey.
   */
  private int[] keyTimes;
  
  protected KeyframeTrack() {}
  
  /**
   * Order matters: interpolation must be set before setDimensions, whose quaternion checks read
   * it, and setRange needs keyframeCount.
   */
  private KeyframeTrack(int keyframeCount, int componentCount, int interp)
  {
    setInterpolation(interp);
    setDimensions(keyframeCount, componentCount);
    
    duration = 0;
    // A new track starts in mode 192, which clamps time instead of wrapping it.
    loopMode = 192;
    
    setRange(0, keyframeCount - 1);
  }
  
  protected final void setInterpolation(int interp)
  {
    // Only 176 to 180 are accepted; 177 and 179 further require four components, checked in
    // setDimensions.
    if (interp < 176)
      throw new IllegalArgumentException("interpolation type not valid, < LINEAR");
    if (interp > 180) {
      throw new IllegalArgumentException("interpolation type not valid, > STEP");
    }
    
    interpolation = interp;
    
    // STEP only needs the index of the current key
    if (interp == 180)
    {
      segmentIndices = new int[1];
      segTimes = null;
    }
    else if ((interp == 176) || (interp == 177))
    {
      segmentIndices = new int[2];
      segTimes = new int[2];
    }
    else if ((interp == 178) || (interp == 179))
    {
      // Types 178 and 179 get four entries, though interpolate reads only the first two.
      segmentIndices = new int[4];
      segTimes = new int[4];
    }
  }
  
  protected final void setDimensions(int keyframeCount, int componentCount)
  {
    if (keyframeCount < 1) {
      throw new IllegalArgumentException("numKeyframes < 1");
    }
    if (componentCount < 1) {
      throw new IllegalArgumentException("numComponents < 1");
    }
    if ((interpolation == 177) && (componentCount != 4)) {
      throw new IllegalArgumentException("SLERP is only valid for quaternions");
    }
    if ((interpolation == 179) && (componentCount != 4)) {
      throw new IllegalArgumentException("SQUAD is only valid for quaternions");
    }
    
    this.keyframeCount = keyframeCount;
    this.componentCount = componentCount;
    
    // Reallocating discards any keys already set.
    keyTimes = new int[keyframeCount];
    keyValues = new float[keyframeCount][componentCount];
  }
  
  public final Node duplicate()
  {
    // The private constructor re-runs validation and allocates fresh arrays, so only contents are
    // copied below; the range it sets is overwritten by the copied one.
    KeyframeTrack copy = new KeyframeTrack(keyframeCount, componentCount, interpolation);
    
    System.arraycopy(keyTimes, 0, copy.keyTimes, 0, keyframeCount);
    for (int k = 0; k < keyframeCount; k++) {
      System.arraycopy(keyValues[k], 0, copy.keyValues[k], 0, componentCount);
    }
    copy.duration = duration;
    copy.loopMode = loopMode;
    copy.firstKey = firstKey;
    copy.lastKey = lastKey;
    
    // Copies the id and adds the same track objects to the copy rather than duplicating them.
    super.copyTo(copy);
    
    return copy;
  }
  
  /**
   * Ignores animated parameters, so tracks attached to this node change nothing when Node.animate
   * runs.
   */
  protected final void setFloatParam(int index, float[] value) {}
  
	public final int getComponentCount() {
		return componentCount;
	}

	public final void setDuration(int duration) {
		if (duration <= 0)
			throw new IllegalArgumentException("duration <= 0");
    
		this.duration = duration;
	}

	public final void setKeyframe(int index, int time, float[] value) {
		if (time < 0)
			throw new IllegalArgumentException("time < 0");
    
		// Only the first componentCount entries are copied; an index outside 0 to keyframeCount-1
		// throws ArrayIndexOutOfBoundsException.
		if (value.length < componentCount)
			throw new IllegalArgumentException("value.length < getComponentCount()");

		keyTimes[index] = time;
		System.arraycopy(value, 0, keyValues[index], 0, componentCount);
	}

	public final void setLoopMode(int loopMode) {
		this.loopMode = loopMode;
	}

	/**
	 * Both ends must lie in 0 to keyframeCount-1; their order is not checked here.
	 */
	public final void setRange(int first, int last) {
		if (first < 0)
			throw new IndexOutOfBoundsException("first < 0");
		if (first >= keyframeCount)
			throw new IndexOutOfBoundsException("first >= getKeyframeCount()");

		if (last < 0)
			throw new IndexOutOfBoundsException("last < 0");
		if (last >= keyframeCount)
			throw new IndexOutOfBoundsException("last >= getKeyframeCount()");

		firstKey = first;
		lastKey = last;
	}
  
  /**
   * Writes into segmentIndices[0] the key at or before time: before the first key it picks the
   * first key, or the last in mode 193; past the last key, the last. With times {0, 10, 20}, time
   * 15 matches at j=2 since 10 <= 15 < 20, giving segment 1.
   */
  private static final void findSegment(KeyframeTrack animTrack, float time)
  {
    KeyframeTrack t = animTrack;
    int i = t.firstKey;
    int n = t.lastKey;
    int[] times = t.keyTimes;
    int[] segment = t.segmentIndices;
    
    if (i <= n) {
      int floorTime;
      if (time < (floorTime = times[i]))
      {
        segment[0] = (t.loopMode == 193 ? n : i);
      }
      else
      {
        int ceilingTime;
        if (time > (ceilingTime = times[n]))
        {
          segment[0] = n;
        }
        else {
          floorTime = times[i];
          
          for (int j = i + 1; j <= n; j++) {
            ceilingTime = times[j];
            if ((floorTime <= time) && (time < ceilingTime)) {
              segment[0] = (j - 1);
              
              return;
            }
            floorTime = ceilingTime;
          }
          
          // Reached when time equals the last key's time exactly.
          segment[0] = n;
        }
      }
    }
    else {
      throw new Error("overlapping valid ranges not implemented");
    }
  }
  
  /**
   * Like findSegment, but also fills segment[1] and both segTimes; outside the range both entries
   * name the same end key, so the blend weight stays 0 and the end value holds.
   */
  private static final void findSegmentWithTimes(KeyframeTrack animTrack, float time)
  {
    KeyframeTrack t = animTrack;
    int i = t.firstKey;
    int n = t.lastKey;
    int[] times = t.keyTimes;
    int[] segment = t.segmentIndices;
    int[] segTimes = t.segTimes;
    
    if (i <= n) {
      int floorTime;
      if (time < (floorTime = times[i]))
      {
        segment[0] = i;
        segment[1] = i;
        segTimes[0] = times[i];
        segTimes[1] = times[i];
      }
      else
      {
        int ceilingTime;
        if (time > (ceilingTime = times[n]))
        {
          segment[0] = n;
          segment[1] = n;
          segTimes[0] = times[n];
          segTimes[1] = times[n];
        }
        else
        {
          floorTime = times[i];
          
          for (int j = i + 1; j <= n; j++) {
            ceilingTime = times[j];
            
            if ((floorTime <= time) && (time < ceilingTime))
            {
              segment[0] = (j - 1);
              segTimes[0] = times[(j - 1)];
              segment[1] = j;
              segTimes[1] = times[j];
              
              return;
            }
            floorTime = ceilingTime;
          }
          
          segment[0] = n;
          segTimes[0] = times[n];
          segment[1] = n;
          segTimes[1] = times[n];
        }
      }
    }
    else {
      throw new Error("overlapping valid ranges not implemented");
    }
  }
  
  public final void evaluate(float time, float[] value)
  {
    if (duration <= 0) { throw new IllegalStateException("duration is not set");
    }
    if (duration < keyTimes[lastKey]) {
      throw new IllegalStateException("duration < last keyframe");
    }
    
    // Example: duration 100 and time 250 give 50; float remainder keeps the sign, so a negative
    // time stays negative and lands before the first key.
    if (loopMode == 193) {
      time %= duration;
    }
    switch (interpolation)
    {
    // Step: copy the values of the key at or before time, with no blending.
    case 180: 
      KeyframeTrack t = this;
      
      findSegment(t, time);
      int segment = segmentIndices[0];
      System.arraycopy(t.keyValues[segment], 0, value, 0, t.componentCount);
      break;
    case 176: 
    case 177: 
    case 178: 
    case 179: 
      interpolate(time, value);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Finds the two keys around time, then blends each component linearly by q, the fraction of the
   * way from segTimes[0] to segTimes[1], writing componentCount entries into weights.
   */
  private void interpolate(float time, float[] weights)
  {
    if (loopMode == 193) {
      KeyframeTrack track = this;
      float t = time;
      
      int first = firstKey;
      int last = lastKey;
      int[] keyTimes = track.keyTimes;
      int[] segment = track.segmentIndices;
      int[] segTimes = track.segTimes;
      int i;
      if (first <= last) {
        // before the first key the segment wraps around from the last key
        if (t < keyTimes[first])
        {
          segment[0] = last;
          segment[1] = first;
          // Shifting the last key back one duration keeps segTimes[0] <= t. Example: keys at 10
          // and 80, duration 100, t=5 give times -20 and 10, so q = 25/30, about 0.83.
          segTimes[0] = (keyTimes[last] - track.duration);
          segTimes[1] = keyTimes[first];
        }
        else
        {
          int floorTime;
          if (t > (floorTime = keyTimes[last]))
          {
            segment[0] = last;
            segment[1] = first;
            segTimes[0] = floorTime;
            // After the last key the next one is the first key of the following loop, one duration
            // later; with the same keys, t=90 gives 80 and 110, so q = 1/3.
            segTimes[1] = (track.duration + keyTimes[first]);
          }
          else {
            floorTime = keyTimes[first];
            // Kept when the loop finds no bracket, which happens when t equals the last key's
            // time.
            int seg = last;
            
            int ceilingTime;
            for (int j = first + 1; j <= last; j++) {
              ceilingTime = keyTimes[j];
              if ((floorTime <= t) && (t < ceilingTime)) {
                seg = (j - 1);
                
                break;
              }
              floorTime = ceilingTime;
            }
            
            segment[0] = seg;
            segTimes[0] = keyTimes[seg];
            
            // The segment after the last key wraps to the first key, one duration ahead.
            if ((i = seg + 1) > last)
            {
              segment[1] = first;
              segTimes[1] = (track.duration + keyTimes[first]);
            }
            else
            {
              segment[1] = i;
              segTimes[1] = keyTimes[i];
            }
          }
        }
      } else
        throw new Error("overlapping valid ranges not implemented");
    } else {
      findSegmentWithTimes(this, time);
    }
    
    int segment1 = segmentIndices[0];
    int segment2 = segmentIndices[1];
    
    float[] value1 = keyValues[segment1];
    float[] value2 = keyValues[segment2];
    
    float t1 = segTimes[0];
    float t2 = segTimes[1];
    float q = 0.0F;
    // Equal times, as when both ends are the same key, leave q at 0 so value1 is returned without
    // dividing by zero.
    if (t2 - t1 > 0)
    {
      q = (time - t1) / (t2 - t1);
    }
    
    // Every component is blended; SLERP and SQUAD also end up as component-wise linear blends
    // here.
    switch (componentCount)
    {
    case 1: 
      weights[0] = (value1[0] * (1.0F - q) + value2[0] * q);
      break;
    case 2: 
      weights[0] = (value1[0] * (1.0F - q) + value2[0] * q);
      weights[1] = (value1[1] * (1.0F - q) + value2[1] * q);
      break;
    case 3: 
      weights[0] = (value1[0] * (1.0F - q) + value2[0] * q);
      weights[1] = (value1[1] * (1.0F - q) + value2[1] * q);
      
      weights[2] = (value1[2] * (1.0F - q) + value2[2] * q);
      break;
    case 4: 
      weights[0] = (value1[0] * (1.0F - q) + value2[0] * q);
      weights[1] = (value1[1] * (1.0F - q) + value2[1] * q);
      
      weights[2] = (value1[2] * (1.0F - q) + value2[2] * q);
      
      weights[3] = (value1[3] * (1.0F - q) + value2[3] * q);
      break;
    default: 
      for (int i = 0; i < componentCount; i++) {
        weights[i] = (value1[i] * (1.0F - q) + value2[i] * q);
      }
    }
  }
  
  /**
   * Scratch output of the segment searches, sized by setInterpolation: one entry for step, two or
   * four otherwise.
   */
  private int[] segmentIndices;
  /**
   * keyValues[k] holds the componentCount values of key k.
   */
  private float[][] keyValues;
  /**
   * Times of the bracketing keys, in the same order as segmentIndices; null for step.
   */
  private int[] segTimes;
}
