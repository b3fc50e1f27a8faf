/*
 * Runs UamsCommCompiler in a child JVM with this test's class path and a server home, capturing
 * its combined output. It then compiles the four generated sources with the system Java compiler
 * against the same class path. Finally it checks that the generated request source declares a
 * serialVersionUID.
 */
package mellano.uamsimpl.shared.comm.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import mellano.uams.TestHome;

import org.junit.jupiter.api.Test;

/**
 * UamsCommCompiler for the service interface UamsLogService: request, response, proxy module and
 * server handler, the request and response with a serialVersionUID from a compile of their own.
 */
class UamsCommCompilerTest
{
  @Test
  void generatesTheFourClassesAndTheyCompile() throws Exception
  {
    File home = TestHome.use("server");
    File dir = Files.createTempDirectory("comm").toFile();
    // The generated files end up under dir/gen, which matches the "-p gen" option. With
    // redirectErrorStream, compiler errors appear in the captured output.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-Dmellano.system.home=" + home.getAbsolutePath(),
        UamsCommCompiler.class.getName(), "-d", dir.getPath(), "-p", "gen", "mellano.uams.log.UamsLogService")
        .redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The output is drained to EOF before waitFor, so a full pipe cannot stall the child.
    for (int c; (c = in.read()) >= 0; )
    {
      out.write(c);
    }
    assertEquals(0, p.waitFor(), out.toString());
    assertTrue(out.toString().contains("Succeeded for mellano.uams.log.UamsLogService"), out.toString());

    String[] files = {"gen/shared/comm/impl/UamsLogServiceRequest.java", "gen/shared/comm/impl/UamsLogServiceResponse.java",
        "gen/client/comm/impl/UamsLogServiceProxyModule.java", "gen/server/comm/impl/ServerUamsLogServiceHandler.java"};
    // Five fixed compiler options come first, and each generated file follows at index 5 + i.
    String[] args = new String[files.length + 5];
    args[0] = "-nowarn";
    args[1] = "-d";
    args[2] = Files.createTempDirectory("comm-classes").toFile().getPath();
    args[3] = "-cp";
    args[4] = System.getProperty("java.class.path");
    for (int i = 0; i < files.length; i++)
    {
      args[5 + i] = new File(dir, files[i]).getPath();
    }
    // Null streams make the compiler use System.in, out and err. A result of 0 means every file
    // compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
    // ISO-8859-1 maps each byte to one char, so decoding cannot fail whatever the file's encoding.
    String request = new String(Files.readAllBytes(new File(dir, files[0]).toPath()), "ISO-8859-1");
    assertTrue(request.contains("static final long serialVersionUID = "), request);
  }
}
