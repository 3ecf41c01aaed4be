/*
 * Backs up and restores the application's database and configured file trees, and stores a record
 * of each manual backup as an entity. A backup dumps the database to an XML file and reads the
 * DataBackup entries from the properties document into three parallel lists. It then copies each
 * entry's file or directory into a per-user, timestamped folder under the backup root. A restore
 * validates the chosen folder name, copies each entry back to its configured location, and only
 * then reloads the database from the XML dump. The copy helpers flatten a source tree into a file
 * list, map each file to its target path and copy its bytes whole.
 */
package com.syratra.oa;

import com.syratra.PropertiesService;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBToXML;
import com.syratra.dbtools.XMLToDB;
import com.syratra.log.OperateLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataBackupModel extends SimpleEntity {
  /**
   * Parallel lists filled by getDataFiles: index i of dataNames, dataFiles and isFiles describes
   * the same DataBackup entry, so the three lists must stay the same length and order.
   */
  private LinkedList dataNames = new LinkedList();
  private LinkedList dataFiles = new LinkedList();
  private LinkedList isFiles = new LinkedList();

  private static final long serialVersionUID = 6378561142229804361L;

  /**
   * updateAttributes
   *
   * @param hashtable Hashtable
   * @throws Exception
   */
  public void updateAttributes(Hashtable hashtable) throws Exception {
    // Runs only for a new record. The backup itself happens inside the try, so a failed copy still
    // inserts the record, marked with the failure text and the target folder.
    if (isShouldInsert()) {

      getAttributes().put("parentid", parentID);
      getAttributes().put("entitytype", entityType);
      getAttributes().put("tablename", tableName);
      // Caller-supplied values go in after the fixed parent, type and table keys, so they can
      // override those three keys. The backup type, operator and timestamp written below always
      // win.
      getAttributes().putAll(hashtable);
      getAttributes().put("f_backuptype", "手工备份");
      getAttributes().put("f_operator", loginUser.getName());

      java.text.SimpleDateFormat date = new
          java.text.SimpleDateFormat("yyyyMMdd HHmmss");
      String bankuptime = date.format(new java.util.Date());

      getAttributes().put("f_bankuptime", bankuptime);
      String aimfile = "";
      try {
        String root = PropertiesService.getProperty("handworkBackup", "file");
        // The target folder is the root, the user name and the timestamp joined without
        // separators, so the configured root needs its own trailing separator. For example, root
        // /bak/ and user admin give /bak/admin followed by the timestamp and a slash.
        aimfile = root + loginUser.getName() + bankuptime + '/';
        BackupDatas(aimfile);
        getAttributes().put("f_issucess", "备份成功");
      }
      catch (Exception ex) {
        System.out.println(ex.toString());
        getAttributes().put("f_issucess", "备份失败");
      }
      getAttributes().put("f_bankupdir", aimfile);
      createRelation();
      insert();
      OperateLog operateLog = new OperateLog();
      operateLog.addLog(loginUser, this);
    }
  }

  /**
   * BackupDatas
   *
   * @param aimNode String
   * @throws Exception
   */
  public void BackupDatas(String aimNode) throws Exception {
    System.out.println("备份数据库开始！");
    // The database dump runs first, and any exception from it stops the file copy before it
    // starts; updateAttributes then records that as a failed backup.
    BackupDB();
    System.out.println("备份数据库完毕！");
    getDataFiles();
    System.out.println("备份文件数据开始！");
    for (int i = 0; i < dataNames.size(); i++) {
      // Each entry is copied into a subfolder named after its name attribute, which is where
      // RestorDatas looks for it again.
      String aimRoot = aimNode + dataNames.get(i);
      File file = new File(aimRoot);
      try {
        file.mkdirs();
      }
      catch (Exception e) {}
      CopyFiles(dataFiles.get(i).toString(), aimRoot);
    }
    System.out.println("备份文件数据完毕！");
  }

  /**
   * CopyFiles
   *
   * @param sourceNode String
   * @param aimNode String
   * @throws Exception
   */
  public void CopyFiles(String sourceNode, String aimNode) throws Exception {
    File sourceRoot = new File(sourceNode);
    File aimRoot = new File(aimNode);
    if (!aimRoot.exists()) {
      aimRoot.mkdirs();
    }

    // For a directory this is every file below it; for a plain file it is that file alone, so the
    // same loop copies both single files and whole trees.
    LinkedList files = getFiles(sourceRoot);
    Iterator ifiles = files.iterator();

    System.out.println("正在拷贝文件夹:" + sourceRoot.getName() + "  共计" +
                       files.size() + "个文件");
    while (ifiles.hasNext()) {
      File oldFile = (File) ifiles.next();
      File newFile = getAimFile(sourceRoot, aimRoot, oldFile);

      String fullname = newFile.getPath();
      String name = newFile.getName();
      // Parent folder of the target, found by cutting the path just before the file name and its
      // separator; for example, /bak/x/conf/a.txt gives /bak/x/conf. It is created so that nested
      // source folders exist before the write.
      String path = fullname.substring(0, fullname.lastIndexOf(name) - 1);
      File newFilePath = new File(path);
      try {
        newFilePath.mkdirs();
      }
      catch (Exception e) {}

      try {
        // A copy failure is printed and rethrown, which stops the remaining files and entries.
        byte[] content = readFile(oldFile);
        writeFile(newFile, content);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * getDataFiles
   */
  public void getDataFiles() {
    Document doc = PropertiesService.getDocument();
    Node dataBackup = doc.getElementsByTagName("DataBackup").item(0);
    NodeList n = dataBackup.getChildNodes();

    for (int i = 0; i < n.getLength(); i++) {
      // Only element children count, which skips the whitespace text nodes between entries; a
      // missing attribute comes back from the DOM as an empty string.
      if (n.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element ee = (Element) n.item(i);
        dataNames.add(ee.getAttribute("name"));
        dataFiles.add(ee.getAttribute("file"));
        isFiles.add(ee.getAttribute("isFile"));
      }
    }
  }

  /**
   * getFiles
   *
   * @param sourceRoot File
   * @return LinkedList
   */
  public LinkedList getFiles(File sourceRoot) {
    LinkedList result = new LinkedList();
    // Depth-first: each subdirectory's files are spliced in where that directory appears in
    // listFiles order.
    if (sourceRoot.isDirectory()) {
      File[] sourceFiles = sourceRoot.listFiles();
      for (int i = 0; i < sourceFiles.length; i++) {
        if (sourceFiles[i].isFile()) {
          result.add(sourceFiles[i]);
        }
        else {
          result.addAll(getFiles(sourceFiles[i]));
        }
      }
      return result;
    }
    result.add(sourceRoot);
    return result;
  }

  /**
   * getAimFile
   *
   * @param sourceRoot File
   * @param aimRoot File
   * @param file File
   * @return File
   */
  public File getAimFile(File sourceRoot, File aimRoot, File file) {
    String source = sourceRoot.getAbsolutePath();
    String aim = aimRoot.getAbsolutePath();
    String absolutefile = file.getAbsoluteFile().toString();
    String relativefile;
    // When the source is the file itself, the relative part is just a slash and the file name; for
    // example, source /app/conf/x.xml with target /bak/conf gives /bak/conf/x.xml. Otherwise the
    // source prefix is cut off, so /data/docs/a/b.txt under /data/docs becomes /a/b.txt.
    if (sourceRoot.equals(file)) {
      relativefile = '/' + file.getName();
    }
    else {
      relativefile = absolutefile.substring(source.length(), absolutefile.length());
    }

    absolutefile = aim + relativefile;
    File result = new File(absolutefile);
    // An existing target is replaced by a new empty file before writeFile fills it. A creation
    // error is reported on the page, and the same File is still returned.
    if (result.exists()) {
      result.delete();
      try {
        result.createNewFile();
      }
      catch (IOException ex) {
        BasicComponent.getPage().showMessage("创建文件出错!");
        ex.printStackTrace();
      }
    }
    return result;
  }

  /**
   * readFile
   *
   * @param file File
   * @return byte[]
   * @throws Exception
   */
  public byte[] readFile(File file) throws Exception {
    FileInputStream inStream = new FileInputStream(file);
    try {
      // The whole file is held in memory, in a buffer sized from file.length() cast to int.
      int len = (int) file.length();
      byte[] result = new byte[len];
      inStream.read(result);
      return result;
    }
    finally {
      inStream.close();
    }
  }

  /**
   * writeFile
   *
   * @param file File
   * @param content byte[]
   * @throws Exception
   */
  public void writeFile(File file, byte[] content) throws Exception {
    // Opening the stream creates or truncates the target; the stream is closed even if the write
    // fails.
    FileOutputStream outStream = new FileOutputStream(file);
    try {
      outStream.write(content);
      outStream.flush();
    }
    finally {
      outStream.close();
    }
  }

  /**
   * BackupDB
   *
   * @throws Exception
   */
  public void BackupDB() throws Exception {
    String root = PropertiesService.getProperty("databasefile", "file");
    try {
      File file = new File(root);
      file.mkdirs();
    }
    catch (Exception e) {}
    // The dump file name is appended directly, so the databasefile property must end with a
    // separator. RestorDB reads the same path.
    String fileName = root + "dbbankup.xml";
    DBToXML dump = new DBToXML(null, fileName);
    dump.save();
  }

  /**
   * RestorDB
   *
   * @throws Exception
   */
  public void RestorDB() throws Exception {
    System.out.println("恢复数据库开始!");
    String root = PropertiesService.getProperty("databasefile", "file");
    String fileName = root + "dbbankup.xml";
    try {
      // The steps run in this order: keys, then changed fields, then save. Any failure is printed
      // and rethrown to the caller.
      XMLToDB xd = new XMLToDB(fileName);
      xd.loadKey();
      xd.loadChangeFieldes();
      xd.save();
      System.out.println("成功恢复数据库!");
    }
    catch (Exception e) {
      System.out.println("恢复数据库失败!");
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * RestorDatas
   *
   * @param fileName String
   * @throws Exception
   */
  public void RestorDatas(String fileName) throws Exception {
    String backupRoot = PropertiesService.getProperty("handworkBackup", "file");
    String sourceRoot = backupRoot + fileName + '/';
    // Rejects names whose canonical path leaves the backup root, such as ../other. An empty name
    // is rejected too, because the canonical root has no trailing separator and so does not start
    // with root plus separator.
    if (!isUnder(backupRoot, sourceRoot)) {
      throw new IOException("无效的备份目录: " + fileName);
    }
    getDataFiles();
    System.out.println("恢复文件数据开始！");
    for (int i = 0; i < dataNames.size(); i++) {
      String aimRoot = null;
      String sourceFile = null;
      String aimFile = dataFiles.get(i).toString();
      File file = new File(aimFile);
      // For a single-file entry, the target is the file's parent folder and the source is the file
      // inside the entry's backup subfolder. For example, /app/conf/x.xml under name conf restores
      // from the chosen folder's conf/x.xml into /app/conf. A directory entry copies its whole
      // subfolder back onto the configured directory.
      if (isFiles.get(i).equals("true")) {
        String relativeName = file.getName();
        aimRoot = aimFile.substring(0, aimFile.lastIndexOf(relativeName) - 1);
        sourceFile = sourceRoot + dataNames.get(i) + '/' + relativeName;
      }
      else {
        aimRoot = aimFile;
        sourceFile = sourceRoot + dataNames.get(i);
      }
      File newFile = new File(aimRoot);
      try {
        newFile.mkdirs();
      }
      catch (Exception e) {}
      CopyFiles(sourceFile, aimRoot);
    }
    System.out.println("成功恢复文件数据!");
    // The database is reloaded only after every file copy succeeds, because any copy exception
    // leaves this method before this line.
    RestorDB();
  }

  private static boolean isUnder(String base, String path) throws IOException {
    String basePath = new File(base).getCanonicalPath();
    // Appending the separator keeps a sibling such as /bak2 from matching the base /bak.
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return new File(path).getCanonicalPath().startsWith(basePath);
  }

  /**
   * getResoreFiles
   *
   * @return LinkedList
   * @throws Exception
   */
  public LinkedList getResoreFiles() throws Exception {
    LinkedList result = new LinkedList();
    String sourceRoot = PropertiesService.getProperty("handworkBackup", "file");
    File root = new File(sourceRoot);
    File[] sourceFiles = root.listFiles();
    // listFiles returns null when the root is not a readable directory, and that case yields an
    // empty list.
    if (sourceFiles != null) {
      for (int i = 0; i < sourceFiles.length; i++) {
        result.add(sourceFiles[i].getName());
      }
      return result;
    }
    else {
      return result;
    }
  }

  /**
   * main
   *
   * @param args String[]
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Command-line restore: the properties and the connection pool must be loaded before the model
    // is used, and args[0] must name a folder under the backup root.
    PropertiesService.load(DBToXML.getPath());
    com.syratra.dbtools.ConnectionPool.load();
    DataBackupModel dataBackup = new DataBackupModel();
    dataBackup.RestorDatas(args[0]);
  }
}
