package gr.mivilin.usecase.sync.process.database;

/**
 * Interface for the converters from server supplied data to the data Object model of the
 * application.
 */
public interface IDownloadedDataConverter<Data, Result> {

    // ============================================================================================
    // Methods
    // ============================================================================================

    /**
     * Converter from server supplied data.
     *
     * @param input Input data.
     * @return Converted data.
     */
    Result convert(Data input);
}
