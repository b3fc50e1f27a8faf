package mellano.uams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test helper: copies a shipped configuration folder conf/&lt;setup&gt; into a new temporary folder
 * and makes it the system home, so a test never writes into the shipped one. Call it before
 * UamsSystem is first touched.
 */
public class TestHome
{
  /**
   * @param setup the name of the folder under conf
   * @return the new system home
   */
  public static File use(String setup) throws IOException
  {
    File home = Files.createTempDirectory("uams-" + setup).toFile();
    File[] files = new File("conf", setup).listFiles();
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      if (files[i].isFile() && !name.endsWith(".dat") && !name.endsWith(".log"))
      {
        Files.copy(files[i].toPath(), new File(home, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    System.setProperty("mellano.system.home", home.getAbsolutePath());
    return home;
  }
}
