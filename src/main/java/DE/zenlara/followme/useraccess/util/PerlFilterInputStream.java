package DE.zenlara.followme.useraccess.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PerlFilterInputStream extends FilterInputStream	{


	protected static final byte VarIdentifier = 0x24;
  protected static final String VarChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcedefghijklmnopqrstuvwxyz0123456789_";


	protected Hashtable variables;
	protected byte[] Buffer = new byte[0];
	protected int BufferOffset = -1;
	/**
   *
   * this method tests, whether a character is end of stream or not a valid char for a variable name
   */
	private boolean OutOfRange(int _c) {
		return ((_c==-1) || ( VarChars.indexOf((char)_c) == -1));
	}
  /**
   *
   * this overwrites the default read-method in FilterInputStream
   */
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		int _out_c;

		if ( len == 0 ) return 0;
		// fetch out data from Buffer
		if ( (BufferOffset != -1) && (Buffer.length>BufferOffset)) {
			b[off] = Buffer[BufferOffset];
			BufferOffset++;
			int _rest = read(b, off+1,len-1);
			return (_rest == -1) ? 1 : _rest+1;
		} else if (Buffer.length == BufferOffset) {
			BufferOffset = -1;
			return read(b,off,len);
		} else {
			// fetch out data from real inputStream
			_out_c = in.read();
			// got end of file?
			if( _out_c == -1 ) return -1;

			byte _temp_c = (byte)_out_c;

			if(_temp_c == VarIdentifier ) {
				// okay, lets try to get a variable
				int _in_c;
				byte[] _varName = new byte[100];
				int _varEnd = 0;
				_in_c = in.read();
				while(!OutOfRange(_in_c)) {
					if (_varEnd == _varName.length) {
						byte[] _grown = new byte[_varName.length*2];
						System.arraycopy(_varName, 0, _grown, 0, _varEnd);
						_varName = _grown;
					}
					_varName[_varEnd] = (byte)_in_c;
					_varEnd++;
					_in_c = in.read();
				}
				// the character ending the variable name is kept unless it is end of stream
				int _extra = (_in_c == -1) ? 0 : 1;
				String _varContent = (String)variables.get(new String(_varName, 0 , _varEnd));
				if (_varContent != null) {
					Buffer = new byte[_varContent.length()+_extra];
					for (int i=0; i<_varContent.length(); i++) {
						Buffer[i] = (byte)_varContent.charAt(i);
					}
					if (_extra == 1) Buffer[_varContent.length()] = (byte)_in_c;
					BufferOffset = 0;
				} else {
					// Var doesn't exist so reset first 0x24 + new character 
					// & put variable name in buffer
					Buffer = new byte[1+_varEnd+_extra];
					Buffer[0] = VarIdentifier;
					for (int i=0; i<_varEnd; i++) {
						Buffer[1+i] = _varName[i];
					}
					if (_extra == 1) Buffer[1+_varEnd] = (byte)_in_c;
					BufferOffset = 0;

				}
				return read(b, off, len);
			} else {
				b[off] = _temp_c;
				return 1;
			}
		}
	}

	public int read() throws java.io.IOException {
	  byte[] b = new byte[1];
		int temp = read(b,0,1);
		if (temp == -1) return temp;
		return b[0] & 0xFF;
	}

	public int read(byte b) throws java.io.IOException {
	  byte[] _b = new byte[1];
		int temp = read(_b,0,1);
		if (temp == -1) return temp;
		return _b[0];
	}

	public PerlFilterInputStream(InputStream _t, Hashtable _varList) {
		super(_t);
		variables = _varList;

	}
}
