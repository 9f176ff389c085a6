package app.ocr.grid.script;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Stand-in for the RenderScript kernel GridScript (gridscript.rs and its compiled bitcode), which
 * OCREngine runs for binarisation, component labelling, character boxes, angles, recognition and
 * scoring, and for drawing its overlay. The kernel is not part of the source and RenderScript does
 * not run on this host, so this class only has the members OCREngine calls: the setters and kernel
 * stages do nothing, and a processed frame yields no characters and no OCR result.
 */
public class GridScript extends ScriptC {
    public GridScript(RenderScript rs) {
        super(0L, rs);
    }

    @Override
    public void setVar(int index, int v) {
    }

    @Override
    public void setVar(int index, android.renderscript.BaseObj o) {
    }

    @Override
    public void bindAllocation(Allocation va, int slot) {
    }

    @Override
    public void destroy() {
    }

    public void setInput(Allocation input) {
    }

    public void setOutBuffer(Allocation outBuffer) {
    }

    public void setBlockRadiusX(int blockRadiusX) {
    }

    public void setBlockRadiusY(int blockRadiusY) {
    }

    public void setLabelMap(Allocation labelMap) {
    }

    public void setRowLabels(Allocation rowLabels) {
    }

    public void setLabelCounts(Allocation labelCounts) {
    }

    public void setEdgeAreas(Allocation edgeAreas) {
    }

    public void setBoxes(Allocation boxes) {
    }

    public void setMarkedBoxes(Allocation markedBoxes) {
    }

    public void setRecognizedChars(Allocation recognizedChars) {
    }

    public void setRecognizedCharsConf(Allocation recognizedCharsConf) {
    }

    public void setSpaces(Allocation spaces) {
    }

    public void setInputWidth(int inputWidth) {
    }

    public void setInputHeight(int inputHeight) {
    }

    public void setRotation(int rotation) {
    }

    public void setOcrRotation(int ocrRotation) {
    }

    public void setOverlay(Allocation overlay) {
    }

    public void setOverlayFlag(Allocation overlayFlag) {
    }

    public void setMaxBoxes(int maxBoxes) {
    }

    public void setMinX(int minX) {
    }

    public void setMaxX(int maxX) {
    }

    public void setMinY(int minY) {
    }

    public void setMaxY(int maxY) {
    }

    public void setOverlayColor(int overlayColor) {
    }

    public void projectRows(Allocation rows, Script.LaunchOptions options) {
    }

    public void projectColumns(Allocation columns, Script.LaunchOptions options) {
    }

    public void thresholdBinarize() {
    }

    public void binarize(Allocation input, Script.LaunchOptions options) {
    }

    public void labelComponents() {
    }

    public void countLabels(Allocation labelCounts) {
    }

    public void mergeLabels() {
    }

    public void filterBoxes(Allocation edgeAreas, Script.LaunchOptions options) {
    }

    public void computeBoxes() {
    }

    public void markBoxes() {
    }

    public void computeAngles(Allocation angles) {
    }

    public void recognizeCharacters() {
    }

    public void scoreCharacters() {
    }

    public void finishFrame() {
    }

    public void renderArea(int x0, int y0, int x1, int y1) {
    }

    public void checkOverlay(Allocation overlay, Script.LaunchOptions options) {
    }

    public void initOverlay(Allocation overlay) {
    }

    public void drawTopEdge() {
    }

    public void drawBottomEdge() {
    }

    public void drawSideEdges() {
    }
}
