package org.galnonix.wicallapp;

public class CheckInternet {

    /**
     * Sends a single ping to a remote host.
     *
     * @return <code>true</code> if the ping succeeded, otherwise <code>false</code>.
     */
    public Boolean isAvailable() {

        try {
            // Sends one ping; exit code 0 means a reply came back. waitFor blocks until ping
            // exits, destroy then closes its streams, and any exception gives false.
            Process process = Runtime.getRuntime().exec("ping -c 1 www.connectivity-check.example");
            int returnVal = process.waitFor();
            process.destroy();
            boolean reachable = (returnVal==0);
            if(reachable)
            {
                System.out.println("Internet access");
                return reachable;
            }
            else
            {
                System.out.println("No Internet access");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
