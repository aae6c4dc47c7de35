/*
 * Starts the desktop tool. On Windows it first unpacks the bundled iperf3 files, then selects the
 * Nimbus look and feel and builds the iperf3 command for the platform. It opens SolleRexUI with
 * that command only if the command can be launched.
 */
package sollerex;

import com.seltemex.estLoadNatives.estLoadNatives;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import sollerex.ui.SolleRexUI;

public class SolleRex {

    static {
        // Runs when the class loads, before the constructor, so the file the constructor points to
        // on Windows is unpacked first.
        if (estLoadNatives.OS.toLowerCase().startsWith("windows")) {
            String resource_path = "sollerex/natives/windows";
            estLoadNatives.extract_resource(
                    String.format("%s/%s/%s", resource_path, estLoadNatives.ARCH, "cygwin1.dll"),
                    estLoadNatives.EXTRACT_PATH
            );
            estLoadNatives.extract_resource(
                    String.format("%s/%s/%s", resource_path, estLoadNatives.ARCH, "iperf3.exe"),
                    estLoadNatives.EXTRACT_PATH
            );
        }
    }


  public SolleRex(String[] args) {

    // stdbuf with these flags leaves iperf3's three standard streams unbuffered.
    String iperfCommand = "stdbuf -i0 -o0 -e0 iperf3";

    try {
      // If Nimbus is absent, the default look and feel stays; failures are only logged.
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (ClassNotFoundException ex) {
      Logger.getLogger(SolleRex.class.getName()).log(Level.SEVERE, null, ex);
    } catch (InstantiationException ex) {
      Logger.getLogger(SolleRex.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IllegalAccessException ex) {
      Logger.getLogger(SolleRex.class.getName()).log(Level.SEVERE, null, ex);
    } catch (UnsupportedLookAndFeelException ex) {
      Logger.getLogger(SolleRex.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    String os = System.getProperty("os.name").toLowerCase();           
    if (os.startsWith("windows")) {
    	iperfCommand = estLoadNatives.EXTRACT_PATH+"\\iperf3.exe --forceflush ";
    }

      

    // test for iperf on path
    try {
      final String command = iperfCommand + " -v";
      // Only a failure to start is caught: exec does not wait, and the exit code is ignored.
      Runtime.getRuntime().exec(command);
    } catch (IOException ioe) {
      // iperf not installed or on path
    	return;
    } 
    
    // start ui OK
    SolleRexUI ui = new SolleRexUI(iperfCommand, args);
    ui.setVisible(true);

  }

}
