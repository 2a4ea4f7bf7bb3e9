/*
 * Loads images, raw resource bytes and node models by resource id, and caches models in 100 slots.
 * acquire looks the key up in keys; on a miss it picks a free slot, evicting one entry of the same
 * cache group first when that group is at its limit, loads the model, and records flags, key and
 * object in the parallel arrays. release frees slots without flag bit 0x10, for one group or all
 * groups.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SoundLoader
  implements CodeTable, IndexTable, ResourceTables, KeyTables, GameConstants, ModelTables
{
  private Object[] objects = new Object[100];
  private byte[] flags;
  private short[] keys;
  /**
   * counts, limits and lastSlot are indexed by group minus one, for groups 1 to 7.
   */
  private byte[] counts;
  private byte[] limits;
  /**
   * Slot most recently filled for each group, where the victim and free-slot searches start.
   */
  private byte[] lastSlot;
  
  public SoundLoader()
  {
    flags = new byte[100];
    keys = new short[100];
    counts = new byte[7];
    limits = new byte[7];
    lastSlot = new byte[7];
    
    Util.fillShorts(keys, -1);
    Util.fillBytes(counts, 0);
    Util.fillBytes(limits, 100);
    Util.fillBytes(lastSlot, 0);
  }
  
  public static Image loadImage(int id)
  {
    try
    {
      return Image.createImage(ResourceTables.resourcePaths[id]);
    }
    catch(Throwable e) {}
    return null;
  }
  
  public final InputStream openResource(int id)
  {
    return getClass().getResourceAsStream(ResourceTables.resourcePaths[id]);
  }
  
  public final byte[] readResource(int id)
  {
    byte[] buffer = new byte[ResourceTables.resourceSizes[id]];
    
    try
    {
      DataInputStream stream = new DataInputStream(openResource(id));
      stream.readFully(buffer);
      stream.close();
    }
    catch(Exception e) {
      return null;
    }
    return buffer;
  }
  
  private static Node[] loadNodes(int id)
  {
    String path = ResourceTables.resourcePaths[id];
    Node[] result = null;
    
    try
    {
      result = ModelLoader.load(path);
    }
    catch(Throwable e) {}
    return result;
  }
  
  public final void setLimit(int id, int limit)
  {
    // id is the group number 1 to 7; -1 restores the limit of 100, the slot count.
    limits[(id - 1)] = ((byte)(limit == -1 ? 100 : limit));
  }
  
  private Object acquire(int key, int type)
  {
    Object object = null;
    int flags = Util.getResourceTable().getFlags(key);
    int index;
    if ((index = Util.indexOfShort(key, keys)) != -1)
    {
      object = objects[index];
    }
    else
    {
      int slot;
      int group;
      int set;
      // the low three bits of the flags select a cache group with its own limit
      if ((set = (group = flags & 0x7) - 1) != -1)
      {
        if (counts[set] >= limits[set])
        {
          int f;
          // The victim scan starts after the group's last filled slot and wraps to the start,
          // matching entries whose flags equal the group number exactly.
          if ((f = Util.indexOfByteFrom(group, this.flags, lastSlot[set] + 1)) == -1)
          {
            f = Util.indexOfByte(group, this.flags);
          }
          // When every entry of the group also carries high flag bits (such as the keep flag
          // 0x10), none matches the bare group number, so the first entry of the group goes.
          if (f == -1)
          {
            f = indexOfGroupFrom(group, 0);
          }
          
          free(f);
        }
        
        // A free slot is one whose key is -1.
        if ((slot = Util.indexOfShortFrom(-1, keys, lastSlot[set])) == -1)
        {
          slot = Util.indexOfShort(-1, keys);
        }
        
        lastSlot[set] = (byte)slot;
      }
      else
      {
        slot = Util.indexOfShort(-1, keys);
      }
      
      switch (type)
      {
      case 0: 
        object = (Container)loadNodes(key)[0];
        break;
      case 1: 
        Node[] nodes = loadNodes(key);
        SceneNode sceneNode = nodes != null ? (SceneNode)nodes[0] : null;
        object = sceneNode;
        
        break;
      default: 
        object = loadNodes(key);
      }
      
      // A null result is not cached, so the next request loads again.
      if (object != null)
      {
        this.flags[slot] = ((byte)flags);
        keys[slot] = ((short)key);
        objects[slot] = object;
        
        if (group != 0)
        {
          counts[set] = ((byte)(counts[set] + 1));
        }
        
      }
      
    }
    return object;
  }
  
  public final Container getContainer(int id)
  {
    return (Container)acquire(id, 0);
  }
  
  public final SceneNode getSceneNode(int id)
  {
    // Callers get a duplicate of the cached node, not the cached node itself.
    return (SceneNode)((Node)acquire(id, 1)).duplicate();
  }
  
  public final SceneNode getSceneNodeByKey(int key)
  {
    if (key == -1) { return null;
    }
    // The second byte of key picks the model resource and the low byte the node in it; key 0x0302
    // loads model table entry 3 and duplicates its node 2.
    return (SceneNode)((Node[])acquire(ModelTables.modelResourceIds[(key >> 8 & 0xFF)], 2))[key & ~0xFF00].duplicate();
  }
  
  public final void release(int set)
  {
    byte[] flags = this.flags;
    for (int i = 0; i < 100; i++)
    {
      // Flag bit 0x10 keeps a slot through release; set 0 frees every other slot.
      if ((flags[i] & 0x10) == 0)
      {
        if ((set == 0) || ((flags[i] & 0x7) == set)) {
          free(i);
        }
      }
    }
    
    Util.collectGarbage();
  }
  
  private void free(int slot)
  {
    int set;
    if ((set = flags[slot] & 0x7) != 0)
    {
      // Only grouped slots were counted in acquire, so only they are uncounted here.
      counts[set - 1] = ((byte)(counts[set - 1] - 1));
    }
    
    flags[slot] = 0;
    keys[slot] = -1;
    objects[slot] = null;
  }
  
  private int indexOfGroupFrom(int group, int from)
  {
    for (int i = from; i < 100; i++)
    {
      if ((flags[i] & 0x7) == group) {
        return i;
      }
    }
    return -1;
  }
}
