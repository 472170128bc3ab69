package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Opens connections through the device's Connector. */
public class Connector {
    public static Connection open(String name) throws IOException {
        return javax.microedition.io.Connector.open(name);
    }
}
