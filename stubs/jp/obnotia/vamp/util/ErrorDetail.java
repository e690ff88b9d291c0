// Stand-in for the mediation SDK core's error detail: the lines an adapter appends.
package jp.obnotia.vamp.util;

import java.util.ArrayList;
import java.util.List;

public class ErrorDetail {
    private final List<String> lines = new ArrayList<>();

    public ErrorDetail append(String line) {
        lines.add(line);
        return this;
    }

    @Override
    public String toString() {
        return lines.toString();
    }
}
