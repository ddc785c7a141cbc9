/*
 * Turns a 46x46x45 pose-network output into a list of people with 14 keypoints each.
 * recognizePoses upsamples every channel to 138x138 and finds heatmap peaks for each part.
 * Candidate part pairs are then scored along the part-affinity channels and matched greedily, each
 * limb's connections are merged into humans, and every keypoint is mapped to image pixels. All
 * work happens in one call; the only state kept between calls is the reused outputs buffer.
 */
package com.rennorel.android.skeleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PafProcess {
    /**
     * A human is kept only with more than this many flagged parts, so at least 5 of the 14.
     */
    private final int THRESH_PART_CNT = 4;//4
    private final float THRESH_HEAT = (float) 0.1;
    /**
     * A pairing needs more than this many of the STEP_PAF samples above THRESH_VECTOR_SCORE, so 9
     * of 10.
     */
    private final int THRESH_VECTOR_CNT1 = 8;//8
    private final float THRESH_HUMAN_SCORE = (float) 0.4;
    private final float THRESH_VECTOR_SCORE = (float) 0.05;
    private final int STEP_PAF = 10;
    private final int NUM_PART=14;
    private final float scale = 3;
    private final static int AIPAIRS_SIZE=15;

    /**
     * Upsampled map in row-major order: index = y*138*45 + x*45 + channel. Channels 0..13 are part
     * heatmaps, and the affinity channels start at NUM_PART+1.
     */
    private float[] outputs=new float[138*138*45];

    /**
     * Each row gives the two affinity channels (x and y component) for the limb at the same row of
     * AIPAIRS, offset by NUM_PART+1 when read.
     */
    private final int  AIPAIRS_NET[][]={{0,1}, {2,3}, {4,5}, {6,7}, {8,9}, {10,11}, {12,13},{14,15},{16,17},{18,19},{20,21},{22,23},{24,25},{26,27},{28,29}};
    /**
     * Each row is one limb as a pair of part indices; its row number also selects the matching
     * AIPAIRS_NET channels.
     */
    private final int AIPAIRS[][] = {{13,0}, {13,3}, {0,1}, {1,2}, {3,4},{4,5},{13,6},{6,7},{7,8},{13,9},{9,10},{10,11},{13,12},{0,12},{3,12}};

    //input为模型输出数据，n、ow为图像的高、宽

    public Vector<Human> recognizePoses(float[]input, int n, int ow){
        for(int i=0;i<138*138*45;i++)
        {
            outputs[i]=0;
        }

        // 将46x46的模型输出双线性插值放大到138x138
        for (int y = 0; y < 138; y++) {
            // Example: y = 4 gives srcY 1.333, so rows 1 and 2 are blended with weight fy 0.333. y
            // = 137 gives srcY 45.667, and y2 is clamped from 46 to 45 to stay inside the 46-row
            // input.
            double srcY = y / scale;
            int y1 = (int) Math.floor(srcY);
            int y2 = (int) Math.ceil(srcY);
            if(y2>45)y2=45;
            double fy = srcY - Math.floor(srcY);
            for (int x = 0; x < 138; x++) {
                double srcX = x / scale;
                int x1 = (int) Math.floor(srcX);
                int x2 = (int) Math.ceil(srcX);
                if(x2>45)x2=45;
                float fx = (float) (srcX - Math.floor(srcX));

                for(int c=0;c<45;c++)
                {
                    float topLeft = input[y1*46*45 + x1*45 + c];
                    float topRight = input[y1*46*45 + x2*45 + c];
                    float bottomLeft = input[y2*46*45 + x1*45 + c];
                    float bottomRight = input[y2*46*45 + x2*45 + c];
                    float top = topLeft + (topRight - topLeft) * fx;
                    outputs[y*138*45 + x*45 + c] = (float) (top + (bottomLeft + (bottomRight - bottomLeft) * fx - top) * fy);
                }
            }
        }

        Vector<int []>[] pafPoints = new Vector[NUM_PART];
        for(int part = 0;part<NUM_PART;part++) {
            pafPoints[part] = new Vector<int[]>();
            // Skips the one-pixel border so all eight neighbours compared below exist.
            for (int y = 1; y < 46 * scale - 1; y++) {
                for (int x = 1; x < 46 * scale - 1; x++) {
                    // A peak must exceed THRESH_HEAT and be strictly greater than all eight
                    // neighbours; on flat plateaus of equal values no peak is taken.
                    if (outputs[part + x * 45 + y * 138 * 45] > THRESH_HEAT &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x - 1) * 45 + (y - 1) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x) * 45 + (y - 1) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x + 1) * 45 + (y - 1) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x - 1) * 45 + (y) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x + 1) * 45 + (y) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x - 1) * 45 + (y + 1) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x) * 45 + (y + 1) * 138 * 45] &&
                            outputs[part + x * 45 + y * 138 * 45] > outputs[part + (x + 1) * 45 + (y + 1) * 138 * 45]) {
                        float sum = 0;
                        float xx = 0;
                        float yy = 0;
                        // Refines the peak to the weighted centroid of a 25x25 window, clipped at
                        // the map edges.
                        for (int i = -12; i <= 12; i++) {
                            int nx = x + i;
                            if (nx < 0 || nx >= 46 * scale) {
                                continue;
                            }
                            for (int j = -12; j <= 12; j++) {
                                int ny = y + j;
                                if (ny < 0 || ny >= 46 * scale) {
                                    continue;
                                }
                                float slice = outputs[part + nx * 45 + ny * 138 * 45];
                                xx += nx * slice;
                                yy += ny * slice;
                                sum += slice;
                            }

                        }
                        // One pixel is added before rounding; candidates whose result falls on or
                        // past the map border are dropped.
                        int fx=Math.round(xx / sum + 1);
                        int fy=Math.round(yy / sum + 1);
                        if(fx>0&&fx<46*scale&&fy>0&&fy<46*scale) {
                            int[] points = {fx, fy};
                            pafPoints[part].addElement(points);
                        }
                    }
                }
            }
        }

        Vector<int[]>[] vector = new Vector[AIPAIRS_SIZE];
        for (int i = 0; i < AIPAIRS_SIZE; i++) {
            // A limb is scored only when both of its parts have candidates; otherwise vector[i]
            // stays null and assembly skips it.
            if(pafPoints[AIPAIRS[i][0]].size()!=0&&pafPoints[AIPAIRS[i][1]].size()!=0)
            {
                Vector<float[]> data = new Vector<float[]>();
                for (int j = 0; j < pafPoints[AIPAIRS[i][0]].size(); j++) {
                    for (int k = 0; k < pafPoints[AIPAIRS[i][1]].size(); k++) {
                        int p1x=pafPoints[AIPAIRS[i][0]].get(j)[0];
                        int p1y=pafPoints[AIPAIRS[i][0]].get(j)[1];
                        int p2x=pafPoints[AIPAIRS[i][1]].get(k)[0];
                        int p2y=pafPoints[AIPAIRS[i][1]].get(k)[1];
                        int dx=p2x-p1x;
                        int dy=p2y-p1y;
                        float md=(float)Math.sqrt(Math.pow(dx,2)+Math.pow(dy,2));
                        // Two candidates at the same point give no direction and would divide by
                        // zero.
                        if(md<0.0001F)
                        {
                            continue;
                        }
                        float mx=dx/md;
                        float my=dy/md;

                        int cnt=0;
                        float sum=0;
                        for(int l=0;l<STEP_PAF;l++)
                        {
                            float ll=l;
                            // Samples 10 points from p1 toward p2, excluding p2 itself, rounding
                            // each to the nearest grid cell.
                            int idx1=(int)(p1x+ll*dx/STEP_PAF+0.5);
                            int idx2=(int)(p1y+ll*dy/STEP_PAF+0.5);
                            // Dot product of the affinity vector at the sample with the unit
                            // direction from p1 to p2.
                            float score=outputs[(AIPAIRS_NET[i][0]+NUM_PART+1)+(idx1*45)+(idx2*138*45)]*mx+outputs[(AIPAIRS_NET[i][1]+NUM_PART+1)+(idx1*45)+(idx2*138*45)]*my;
                            sum+=score;

                            if(score>THRESH_VECTOR_SCORE)
                            {
                                cnt+=1;
                            }
                        }
                        // Distances up to 69 add no penalty. At md 100 the term is 0.69 - 1 =
                        // -0.31, so longer limbs need a higher mean alignment.
                        float final_score=(float)(sum/STEP_PAF+Math.min(0.0,138 * 0.5 / md - 1));
                        if(cnt>THRESH_VECTOR_CNT1&&final_score>0)
                        {
                            // Stores the candidate indices j and k and the raw sum; the sort below
                            // orders by this sum, not by final_score.
                            float[]items={j,k,sum};
                            data.addElement(items);

                        }
                    }
                }
                // Sorts in descending order, so the strongest connections are kept first in the
                // greedy pass.
                Collections.sort(data, new Comparator<float[]>() {
                    @Override
                    public int compare(float[] o1, float[] o2) {
                        if(o1[2]>o2[2])
                        {
                            return -1;
                        }
                        else if(o1[2]<o2[2])
                        {
                            return 1;
                        }
                        return 0;
                    }
                });
                 vector[i]=new Vector<int []>();
                for(int m=0;m<data.size();m++)
                {
                    int []items=new int[2];
                    boolean num=false;
                    // Drops a connection whose start or end candidate is already used for this
                    // limb, so each candidate joins at most one connection per limb.
                    for(int j = 0;j< vector[i].size();j++) {
                        if((int)data.get(m)[0]==vector[i].get(j)[0]||(int)data.get(m)[1]==vector[i].get(j)[1]) {
                            num=true;
                            break;
                        }
                    }
                    if(!num)
                    {
                        items[0]=(int)data.get(m)[0];
                        items[1]=(int)data.get(m)[1];
                        vector[i].addElement(items);
                    }
                }

            }

        }
        Vector<Human> humans = new Vector<Human>();
        for (int i = 0; i < AIPAIRS_SIZE; i++) {

                int goal = 0;
                final int id1 = AIPAIRS[i][0];
                final int id2 = AIPAIRS[i][1];
                if(vector[i]==null)
                {
                    continue;
                }
                for(int k=0;k<vector[i].size();k++)
                {
                    final int num1;
                    final int num2;
                    num1=vector[i].get(k)[0];
                    num2=vector[i].get(k)[1];
                    // Joins the first human that already holds either endpoint with the same
                    // candidate index, then overwrites both parts there; limbs are processed in
                    // AIPAIRS order, so the order decides which human claims a part.
                    for (goal = 0; goal < humans.size(); goal++) {
                        if ((num1 == humans.get(goal).parts_index[id1] && humans.get(goal).parts_flag[id1]) || (num2 == humans.get(goal).parts_index[id2] && humans.get(goal).parts_flag[id2])) {
                            humans.get(goal).parts[id1] = pafPoints[id1].get(num1);
                            humans.get(goal).parts[id2] = pafPoints[id2].get(num2);
                            humans.get(goal).parts_index[id1] = num1;
                            humans.get(goal).parts_index[id2] = num2;
                            humans.get(goal).parts_flag[id1] = true;
                            humans.get(goal).parts_flag[id2] = true;
                            break;
                        }
                    }
                    // No existing human shares an endpoint, so the connection starts a new human.
                    if (goal == humans.size()) {

                        Human human_temp=new Human();
                        human_temp.parts[id1] = pafPoints[id1].get(num1);
                        human_temp.parts[id2] = pafPoints[id2].get(num2);
                        human_temp.parts_index[id1] = num1;
                        human_temp.parts_index[id2] = num2;
                        human_temp.parts_flag[id1] = true;
                        human_temp.parts_flag[id2] = true;
                        humans.addElement(human_temp);
                    }
                }
        }





        Vector<Human> output=new Vector<Human>();
        int cnt1 = 0;

        // cnt1 counts the flagged parts of each human and is reset for every human.
        for (int i = 0; i < humans.size(); i++) {
            cnt1=0;


            for (int j = 0; j < NUM_PART; j++) {
                if (humans.get(i).parts_flag[j] == true) {
                    cnt1++;

                }
            }

            if (cnt1 > THRESH_PART_CNT) { // check number of parts
                output.addElement(humans.get(i));
            }
        }


        for(int i=0;i<output.size();i++) {
            for(int j=0;j<NUM_PART;j++)
            {
                if(output.get(i).parts_flag[j]) {
                    // The part array is still shared with pafPoints and may appear in several
                    // humans; copying it first means each human's rescale changes only its own
                    // copy.
                    output.get(i).parts[j] = output.get(i).parts[j].clone();
                    // Maps grid coordinates to image size: 138 cells span ow pixels, so with ow
                    // 640 a grid x of 69 becomes 320. The y coordinate uses n the same way.
                    output.get(i).parts[j][0] =(int)((float) ow*output.get(i).parts[j][0]/scale/46.0);
                    output.get(i).parts[j][1] = (int) ((float) n * output.get(i).parts[j][1] / scale / 46.0);
                }

            }
        }

        return output;
    }

}
