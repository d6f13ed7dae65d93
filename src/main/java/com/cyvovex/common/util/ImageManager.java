package com.cyvovex.common.util;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.cyvovex.common.R;
import com.cyvovex.common.tool.JsonAnalysisTool;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ImageManager {

    // The code below shows the URI storage connection string
    public static final String storageConnectionString =
            "DefaultEndpointsProtocol=https;"
                    + "AccountName=examplestorageaccount;"
                    + "AccountKey=<ACCOUNT_KEY>;"
                    +"EndpointSuffix=core.chinacloudapi.cn";

    /**
     * Posts the file as multipart to server_url plus the upload path, and blocks the calling
     * thread until the reply arrives. Always returns JSON with key "succuss". On failure it also
     * has "info". It returns "" only if building that failure JSON throws.
     */
    public static String UploadImage(File file, String userId){
        String url = x.app().getResources().getString(R.string.server_url)+"/api/platform/api/v1/aliyun-upload";
        RequestParams entity = new RequestParams(url);
        //请求类型
        entity.setMultipart(true);
        //设置File类型
        entity.addBodyParameter("file",file);
        String str;
        String fileUrl="";
        int code=-1;
        try{
            JSONObject jsonObject = x.http().postSync(entity,JSONObject.class);
            str = jsonObject.toString();
            code = new JsonAnalysisTool().getIntValueByKey(str, "code");// {code:0,...}
            JSONObject obj = new JSONObject();
            // Only code 0 counts as success. Then "data" is taken as the file URL.
            if(code == 0) {
                obj.put("succuss", true);
                fileUrl = new JsonAnalysisTool().getStrValueByKey(str, "data");// data:"http://....."

                obj.put("filePath", fileUrl);
            }else{
                obj.put("succuss", false);
                obj.put("info", "上传失败");
            }
            return obj.toString();
        }catch (Throwable t){
            try {
                JSONObject obj = new JSONObject();
                obj.put("info", "上传失败");
                obj.put("succuss", false);
                return obj.toString();
            }catch (JSONException e){
                return "";
            }
        }
    }

    // Create an instance of CloudBlobClient and CloudBlobContainer.
    // All blobs in any blob container are uploaded, downloaded,
    // copied, and deleted via CloudBlobClient and CloudBlobContainer.
    private static CloudBlobContainer getContainer(String containerName) throws Exception {
        // Retrieve storage account from connection-string
        CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
        // Create the blob client
        CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
        // Get a reference to a container
        // The container name must be lower case
        return blobClient.getContainerReference(containerName.toLowerCase());
    }

    /**
     * Upload a image to Windows Azure Blob Storage.
     * If the container doesn't exist, this method will create it with
     * public read access for blobs.
     * Every file uploaded through this method gets a new random
     * name in order to not collapse with any existing file.
     * It returns the URL of the file uploaded.
     */
    private static String UploadImage(InputStream imageStream, int streamLength, String containerName) throws Exception
    {
        //Retrieve a reference to a container.
        CloudBlobContainer container = getContainer(containerName);

        // Create the container if it does not already exist with public access.
        container.createIfNotExists(BlobContainerPublicAccessType.BLOB, new BlobRequestOptions(), new OperationContext());

        //Creating a random new name for the uploading file.
        // We assume all the files to be uploaded are JPEG.
        String fileName = randomString(20) + ".jpg";
        // 20 letters from 26 give 26^20, about 2 * 10^28, possible names. Getting the reference
        // makes no service call.
        CloudBlockBlob imageBlob = container.getBlockBlobReference(fileName);
        // streamLength is the number of bytes to upload from imageStream.
        imageBlob.upload(imageStream, streamLength);
        return imageBlob.getUri().toString();
    }

    /**
     * List the images already uploaded in the Windows Azure Blob Storage.
     * This method will return the filename of every file uploaded.
     * Just a filename, not the path or the URL to one of those files.
     */
    private static String[] ListImages(String containerName) throws Exception
    {
        //Retrieve a reference to a container.
        // The container name must be lower case
        CloudBlobContainer container =  getContainer(containerName.toLowerCase());

        // Loop over blobs within the container and collect the name of each of them
        Iterable<ListBlobItem> blobList = container.listBlobs();

        LinkedList <String> imageList = new LinkedList <String>();

        for(ListBlobItem blobItem : blobList)
        {
            // Every listed item must be a CloudBlockBlob, or this cast throws ClassCastException.
            CloudBlockBlob blob = (CloudBlockBlob)blobItem;
            imageList.add(blob.getName());
        }

        // An empty container gives an empty array.
        return imageList.toArray(new String[imageList.size()]);
    }

    /**
     * Downloads the blob into the given stream if it exists.
     */
    private static void GetImage(String filename, OutputStream outputStream, long requestSize, String containerName) throws Exception
    {
        //Retrieve a reference to a container.
        CloudBlobContainer container =  getContainer(containerName);

        CloudBlockBlob imageBlob = container.getBlockBlobReference(filename);
        // For a missing blob nothing is written to outputStream and no exception is raised.
        if(imageBlob.exists())
        {
            // Fills in the blob properties, so getLength reflects the stored size.
            imageBlob.downloadAttributes();
            //get the size of the image
            long imageSize = imageBlob.getProperties().getLength();
            imageBlob.download(outputStream);
        }
    }

    // Helper method
    static final String validChars = "abcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    /**
     * Lowercase letters only. len 0 gives "".
     */
    static String randomString(int len)
    {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(validChars.charAt(rnd.nextInt(validChars.length())));
        return sb.toString();
    }
}
