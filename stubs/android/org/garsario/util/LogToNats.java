// Stand-in for the vendor engine's org.garsario.util.LogToNats (log forwarding over NATS; only a field type here).
package org.garsario.util;

public class LogToNats {
}
