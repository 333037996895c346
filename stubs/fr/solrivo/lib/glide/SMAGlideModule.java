// Replacement for the maker's fr.solrivo.lib library, which can't be had: a Glide 3 module (named
// in the manifest's meta-data) that lets Glide load an SMAFile from its package.
package fr.solrivo.lib.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

public class SMAGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(SMAFile.class, InputStream.class, new ModelLoaderFactory<SMAFile, InputStream>() {
            @Override
            public ModelLoader<SMAFile, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<SMAFile>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(SMAFile model, int width, int height) {
                        return new SMAFileFetcher(model);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    protected static class SMAFileFetcher implements DataFetcher<InputStream> {

        protected SMAFile model;
        protected InputStream stream;

        SMAFileFetcher(SMAFile model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            stream = model.assetManager.getInputStream(model.file);
            if (stream == null) {
                throw new IOException("No file " + model.file);
            }
            return stream;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        @Override
        public String getId() {
            return model.assetManager.getFileUrl(model.file);
        }

        @Override
        public void cancel() {
        }
    }
}
