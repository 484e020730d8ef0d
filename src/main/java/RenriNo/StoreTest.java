/*
 * Pig store function that writes each tuple as one line of text through Hadoop's TextOutputFormat.
 * Pig calls setStoreLocation first, which records the location and job and sets the job's output
 * path. prepareToWrite then hands over the writer, and putNext sends every tuple through that
 * writer.
 */
package RenriNo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.OutputFormat;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.pig.StoreFunc;
import org.apache.pig.data.Tuple;

public class StoreTest extends StoreFunc{
    private String storeLocation;
    private RecordWriter writer;
    private Job job;

    @Override
    public OutputFormat getOutputFormat() throws IOException{
        return new TextOutputFormat();
    }

    @Override
    public void setStoreLocation(String location, Job job) throws IOException{
        this.storeLocation = location;
        this.job = job;
        System.out.println("Load location is " + this.storeLocation);
        FileOutputFormat.setOutputPath(job, new Path(location));
        System.out.println("Out path " + FileOutputFormat.getOutputPath(job));
    }

    @Override
    public void prepareToWrite(RecordWriter writer) throws IOException {
        this.writer = writer;
    }

    @Override
    public void putNext(Tuple tuple) throws IOException {
        try{
            String t = tuple.toString();
            String loc = this.storeLocation + "//" + "test.bed";
            FileOutputFormat.setOutputPath(job,new Path(loc));
            System.out.println("Out path " + FileOutputFormat.getOutputPath(job));
            // A null key makes TextOutputFormat write only the value, so each line is the tuple's
            // toString text with no key or tab before it.
            writer.write(null, t);
        
        }catch(InterruptedException ex){
            Logger.getLogger(StoreTest.class.getName()).log(Level.SEVERE, null, ex);
            // The interrupt flag is restored before wrapping, because putNext may throw only
            // IOException and callers checking the thread state would otherwise not see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        }
    
    }
    
}
