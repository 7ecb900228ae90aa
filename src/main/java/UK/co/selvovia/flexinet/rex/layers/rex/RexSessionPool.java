package UK.co.selvovia.flexinet.rex.layers.rex;

import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/** RexSessionPool defines RexSession creation and init method
 */
public
class RexSessionPool extends SessionPool {

  /** RexLayer for creating RexSessions */
  private RexLayer layer;
  
  
  /** setup a newly created or reused session. Called by the get methods.
   * @param session RexSession to be setup
   */
  protected void init(RexSession session)  {
    super.init(session);
    // Every session handed out, new or reused, starts as a new one does: Fresh, with no sequence
    // and no retries. Fresh lets calldown's assertion pass and makes it add a queue entry rather
    // than move one.
    session.state = Rex.Fresh;
    session.lastsequence = 0;
    session.noretries = 0;
  }
  
  
  /** gets an rex session from pool, creates new one if none available.
   * The method blocks until one is ready.
   * @return valid RexSession
   */
  public RexSession getRexSessionB()  {
    // A null result means there is nothing to reuse, so a new session is built for this pool's
    // layer.
    RexSession s = (RexSession)  mngr.getB();
    if (s == null) 
      { 
        s  =  new RexSession(layer);
      }
    this.init(s);
    return  s;
  }

  /** gets an rex session from pool, creates new one if none available.
   * The method blocks until one is ready.
   * @return valid RexSession
   */
  public Session getSessionB()  {
    return  this.getRexSessionB();
  }
  
  
  /** gets an rex session from pool, if none available then return null.
   * @return valid RexSession or null if no more available for creation
   */
  public RexSession getRexSessionNB()  {
    RexSession s = null;
    try  {
      // NoResource means the manager allows no more sessions. The method then returns null and
      // skips init.
      s = (RexSession)  mngr.getNB();
      if (s == null)
        { 
          s  =  new RexSession(layer);
        }
    }
    catch (NoResource nr) {
      s = null;
    }
    
    if (s != null) {
      this.init(s);
    }
    return  s;
  }
  

  /** gets an rex session from pool, if none available then return null.
   * @return valid RexSession or null if no more available for creation
   */
  public Session getSessionNB()  {
    return  this.getRexSessionNB();
  }


  /** constructor.
   * @param mgmt PoolManager
   * @param layer RexLayer for the created sessions
   */
  public RexSessionPool(PoolManager mgmt, RexLayer layer)  {
    super(mgmt);
    this.layer = layer;
  }
  
  public RexSessionPool(RexLayer layer) {
    super();
    this.layer = layer;
  }
  
  public RexSessionPool(FlexiProps props) {
    super(props);
    
    // The layer is taken only when the "rexlayer" property holds a RexLayer. Otherwise it stays
    // null, and sessions created by this pool get a null layer.
    Object layerp = props.getProperty("rexlayer");
    if (layerp != null) {
      if (layerp instanceof RexLayer) {
        this.layer = (RexLayer) layerp;
      }
    }
  }

}
