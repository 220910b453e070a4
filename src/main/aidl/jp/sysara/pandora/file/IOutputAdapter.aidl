package jp.sysara.pandora.file;

interface IOutputAdapter {
	boolean open();
	boolean close();
	void flush();
	void write0(int oneByte);
	void write1(in byte[] buffer);
	void write2(in byte[] buffer, int offset, int count);
}
