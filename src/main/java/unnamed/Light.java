/*
 * Holds projection parameters and builds a 4x4 projection Matrix from them on request.
 * setPerspective validates and stores field of view, aspect ratio and clip distances and selects
 * mode 50; computeProjection fills a scratch array for the current mode, loads it into the
 * internal matrix and passes that to the caller's matrix. getParams and computeProjection both
 * return the mode, and a null argument skips the output.
 */
package unnamed;

public final class Light
  extends SceneNode
{
  private int projectionMode;
  private float fovy;
  private float aspectRatio;
  private float near;
  private float far;
  private Matrix matrix;
  private boolean dirty;
  private float[] floatParams;
  private int[] intParams;
  
  public Light()
  {
    // Starts in mode 48, which computeProjection does not rebuild.
    projectionMode = 48;
    matrix = new Matrix();
    dirty = true;
  }
  
  public final int getParams(float[] p)
  {
    if (p != null)
    {
      if (p.length < 4) {
        throw new IllegalArgumentException("params.length < 4");
      }
      p[0] = fovy;
      p[1] = aspectRatio;
      p[2] = near;
      p[3] = far;
    }
    
    return projectionMode;
  }
  
  public final int computeProjection(Matrix out)
  {
    if (out != null)
    {
      Light l = this;
      
      switch (projectionMode)
      {
      case 48: 
        if (!l.dirty) {
          throw new IllegalStateException("the generic transform is not valid");
        }
        
        break;
      case 49: 
      {
        // Mode 49 uses fovy directly as the view height and builds a matrix without a perspective
        // row.
        float h = fovy;
        float w = aspectRatio * h;
        
        float rl = far - near;
        if (near == far) {
          throw new ArithmeticException("near == far");
        }
        if (aspectRatio == 0.0F) {
          throw new ArithmeticException("aspectRatio == 0");
        }
        if (h == 0.0F) {
          throw new ArithmeticException("h == 0");
        }
        if (w == 0.0F) {
          throw new ArithmeticException("w == 0");
        }
        
        float[] m = l.floatParams;
        
        // Clears all 16 entries so positions not set below are zero whatever an earlier build
        // left.
        for (int r = 15; r >= 0; r--)
        {
          m[r] = 0.0F;
        }
        
        m[0] = (2.0F / w);
        m[5] = (2.0F / h);
        m[10] = (-2.0F / rl);
        m[11] = (-(near + far) / rl);
        m[15] = 1.0F;
        
        l.matrix.setElements(m);
        
        break;
      }
      case 50: 
      {
        // 0.008726646 is pi/360, so h = tan(fovy/2) with fovy in degrees; fovy 90 gives h 1 and vh
        // 65536, which is 1.0 in 16.16.
        float h = (float)Math.tan(fovy * 0.008726646F);
        float w = aspectRatio * h;
        
        float rl = far - near;
        if (near == far) {
          throw new ArithmeticException("near == far");
        }
        if (aspectRatio == 0.0F) {
          throw new ArithmeticException("aspectRatio == 0");
        }
        if (h == 0.0F) {
          throw new ArithmeticException("h == 0");
        }
        if (w == 0.0F) {
          throw new ArithmeticException("w == 0");
        }
        
        // 16.16 fixed-point perspective matrix
        int vw = (int)(65536.0F / w);
        int vh = (int)(65536.0F / h);
        // va and vb hold -(near+far)/(far-near) and -2*near*far/(far-near); near 1 and far 3 give
        // -2.0 and -3.0, stored as -131072 and -196608.
        int va = -(int)(65536.0F * (near + far) / rl);
        int vb = -(int)(65536.0F * (2.0F * near * far) / rl);
        
        int[] v = l.intParams;
        
        for (int r = 15; r >= 0; r--)
        {
          v[r] = 0;
        }
        
        v[0] = vw;
        v[5] = vh;
        v[10] = va;
        v[11] = vb;
        // -65536 is -1.0, putting -z into the w row so the result needs a perspective divide.
        v[14] = -65536;
        
        l.matrix.setFixedElements(v);
        
        break;
      }
      default: 
        throw new IllegalStateException("Unknown projection mode");
      }
      l.dirty = true;
      
      out.set(matrix);
    }
    
    return projectionMode;
  }
  
  public final void setPerspective(float fovy, float aspectRatio, float near, float far)
  {
    // Angles are in degrees strictly between 0 and 180; near and far need only be positive, and
    // near == far is rejected later by computeProjection.
    if (fovy <= 0.0F) {
      throw new IllegalArgumentException("fovy <= 0");
    }
    if (fovy >= 180.0F) {
      throw new IllegalArgumentException("fovy >= 180");
    }
    if (aspectRatio <= 0.0F) {
      throw new IllegalArgumentException("aspectRatio <= 0");
    }
    if (near <= 0.0F) {
      throw new IllegalArgumentException("near <= 0");
    }
    if (far <= 0.0F) {
      throw new IllegalArgumentException("far <= 0");
    }
    
    this.fovy = fovy;
    this.aspectRatio = aspectRatio;
    this.near = near;
    this.far = far;
    projectionMode = 50;
    dirty = false;
    floatParams = null;
    
    if (intParams == null)
    {
      intParams = new int[16];
    }
  }
}
