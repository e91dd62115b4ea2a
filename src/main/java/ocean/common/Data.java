package ocean.common;

import java.io.Serializable;

@Deprecated public class Data implements Serializable{

	/**
	 * Keep at 1L so stored streams of this class still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	protected double doubleValue=0.0;
	protected int status;
	protected long time;
	
    // Deserialized instances are replaced by the newer data class
    private Object readResolve () {
       return new com.norsavia.common.Data(this.time, this.doubleValue, this.status); 
    }	
	

}
