package jp.sysara.pandora.file;

interface IInputAdapter {
	boolean open();
	int available();
	void mark(int readlimit);
	int read0();
	int read1(out byte[] buffer);
	int read2(inout byte[] buffer, int offset, int length);
	void reset();
	long skip(long byteCount);
	void close();
}
