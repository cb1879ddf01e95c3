/*
 * Extracts every entry of a zip file, read with the given name encoding through the Ant zip
 * classes, into targetDir, creating parent directories as needed and overwriting files of the same
 * name. Each entry's canonical path must stay inside targetDir; any IOException, including a
 * rejected entry, makes Unzip return false, and entries written before it stay on disk.
 */
package com.dordero.mappackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class MQunzipManager {

	/**
	 * 解压压缩包
	 * @param name 压缩包文件名
	 * @param encoding 压缩包的编码
	 * @param targetDir 解压目录(其中若有解压后与目录在同一文件中，且同名，则此目录中文件将被覆盖)
	 * @return 成功为 true，否则为false
	 */
	public static boolean Unzip(String name, String encoding, String targetDir){
		try{
			ZipFile zipFile = null;
			InputStream inputStream = null;
			FileOutputStream fileOut = null;
			byte[] buf = new byte[4096];

			/*
	              * 初始化变量
	              */
			zipFile = new ZipFile(name, encoding);
			Enumeration e = zipFile.getEntries();
			ZipEntry entry = null;
			String strEntry = "";
			int count = 0;
			File file = null; //此对象就是创建的文件（目录）
			File entryDir = null;
			String basePath = new File(targetDir+"/").getCanonicalPath();

			//循环解压
			while( e.hasMoreElements() ){
				entry = (ZipEntry)e.nextElement();
				strEntry = entry.getName();
				file = new File(targetDir+"/"+strEntry);
				// Runs before anything is created for the entry, so a name such as "../x" throws
				// before writing.
				checkInside(basePath, file);
				entryDir = new File(file.getParent());

				//创建文件夹
				if(!entryDir.exists()){
					entryDir.mkdirs();
				}

				//是目录则只创建目录
				if(strEntry.charAt(strEntry.length()-1)=='/'){
					if(!file.exists()){
						file.mkdirs();
					}
				} else{
					/*
		                     * 解压文件
		                     */
					//创建流
					inputStream = zipFile.getInputStream(entry);
					fileOut = new FileOutputStream(file);

					//写入文件
					for( ;(count=inputStream.read(buf))>0; ){
						fileOut.write(buf,0,count);
					}

					fileOut.close();
					inputStream.close();
				}
			}

			zipFile.close();
		} catch( IOException ioe ){
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	private static void checkInside(String basePath, File file) throws IOException {
		// The separator keeps sibling paths out: with base "/data/maps", "/data/maps2/a" fails
		// while "/data/maps/a" passes; the base itself is also accepted.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + file.getPath());
		}
	}
}
