/*
 * Carries the settings for reaching the authorizing service: base address, method, extra params,
 * the transformer that adds action params to the request, and the API type. Values come only from
 * a Builder, which supplies defaults for anything not set.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

public final class AuthorityConfig {

    private final String mAuthority;
    private final String mMethod;
    private final ArrayMap<String, String> mParams;
    private final IActionParamsTransformer mTransformer;
    private final String mType;


    public AuthorityConfig(Builder builder) {
        this.mMethod = builder.mMethod;
        this.mAuthority = builder.mAuthority;
        // The builder's map is stored as is, so later changes to that map show through getParams.
        this.mParams = builder.mParams;
        this.mTransformer = builder.mTransformer;
        this.mType = builder.mType;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public String getMethod() {
        return mMethod;
    }

    public ArrayMap<String, String> getParams() {
        return mParams;
    }

    public IActionParamsTransformer getTransformer() {
        return mTransformer;
    }

    public String getType() {
        return mType;
    }

    public static class Builder {

        /**
         * Defaults are placeholder text for method and authority, an empty map, the JSON
         * transformer, and "asmx", which DynamicApiFactory maps to the SOAP client.
         */
        private String mMethod = "Not defined";
        private String mAuthority = "Not defined";
        private ArrayMap<String, String> mParams = new ArrayMap<>();
        private IActionParamsTransformer mTransformer = new ActionParamsToJsonTransformer();
        private String mType = "asmx";

        public Builder authority(String authority) {
            this.mAuthority = authority;
            return this;
        }

        public Builder method(String method) {
            this.mMethod = method;
            return this;
        }

        public Builder params(ArrayMap<String, String> params){
            this.mParams = params;
            return this;
        }

        public Builder actionParamsTransformer(IActionParamsTransformer actionParamsTransformer) {
            this.mTransformer = actionParamsTransformer;
            return this;
        }

        public Builder type(String type) {
            this.mType = type;
            return this;
        }

        /**
         * Setters store nulls unchanged, and nothing is validated when building.
         */
        public AuthorityConfig build() {
            return new AuthorityConfig(this);
        }
    }
}
