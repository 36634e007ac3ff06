/*
 * Result of Nav_GpxImport, holding the import outcome as a ResultNav_GpxImport value and a name
 * string.
 */
package cz.sellania.mibcm.data.mib.function.result;

import cz.sellania.mibcm.data.mib.function.types.ResultNav_GpxImport;

public final class Nav_GpxImportResult extends BaseFunctionResult {

    /**
     * Both fields stay null until their setters run, and toString then prints them as null.
     */
    private ResultNav_GpxImport result;
    private String name;

    public Nav_GpxImportResult() {
        super("Nav_GpxImport");
    }

    /**
     * The name is quoted in the output so empty or blank names remain visible.
     */
    @Override
    public String toString() {
        return "Nav_GpxImportResult{" +
                "result=" + result +
                ", name='" + name + '\'' +
                '}';
    }

    public void setResult(ResultNav_GpxImport value) {
        this.result = value;
    }

    public ResultNav_GpxImport getResult() {
        return result;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return name;
    }
}
