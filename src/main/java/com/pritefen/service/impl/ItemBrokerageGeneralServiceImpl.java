/*
 * Keeps one general brokerage row per item, plus its detail rows: the item owner's own marketer
 * row, one team share row per leader with a ratio, and one participant row per weighted
 * participant of each stage. addMarketerBrokerage decides whether an item gets a general row at
 * all (owner in 市场部, contract amount set) and picks the owner's rule from the owner's post;
 * doCreateBrokerageGeneralAndDetail then saves the general and its details in one transaction.
 * Later edits, participant changes and payments recalculate detail rows and then write the sums
 * back onto the general row, whose marketer, participant and predict totals must track those sums.
 * The before* methods run ahead of the matching actions and throw on a CLOSED status; two of them
 * create the missing general row instead. Every calculator comes from BrokerageCalculateSupport by
 * rule and is cast to its concrete type.
 */
package com.pritefen.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.brokerage.BrokerageCalculateSupport;
import com.pritefen.brokerage.MarketerBrokerageCalculator;
import com.pritefen.brokerage.NonMarketerMarketerBrokerageCalculator;
import com.pritefen.brokerage.constants.BrokerageMode;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.constants.BrokerageState;
import com.pritefen.common.BaseEntity;
import com.pritefen.common.Constants;
import com.pritefen.dto.ItemBrokerageGeneralDTO;
import com.pritefen.dto.ItemDTO;
import com.pritefen.dto.ParticipantSettleDTO;
import com.pritefen.dto.SimplePostModel;
import com.pritefen.entity.Item;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.ItemBrokerageGeneral;
import com.pritefen.entity.ItemEvaluate;
import com.pritefen.entity.ItemStage;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.entity.UserTarget;
import com.pritefen.exception.ErrorCode;
import com.pritefen.mapper.ItemBrokerageDetailMapper;
import com.pritefen.mapper.ItemBrokerageGeneralMapper;
import com.pritefen.mapper.ItemEvaluateMapper;
import com.pritefen.mapper.ItemMapper;
import com.pritefen.mapper.ItemStageMapper;
import com.pritefen.mapper.PaymentCollectionMapper;
import com.pritefen.service.IItemBrokerageDetailService;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.service.IMarketStatService;
import com.pritefen.service.ITeamMemberService;
import com.pritefen.service.IUserPostService;
import com.pritefen.service.IUserService;
import com.pritefen.service.IUserTargetService;
import com.pritefen.utils.DateUtils;
import com.pritefen.vo.BrokerageGeneralVO;
import com.pritefen.vo.IdNameVO;
import com.pritefen.vo.ItemStageVO;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 项目提成总表 服务实现类
 * </p>
 *
 */
@Service
public class ItemBrokerageGeneralServiceImpl extends ServiceImpl<ItemBrokerageGeneralMapper, ItemBrokerageGeneral> implements IItemBrokerageGeneralService {

	private static final Logger log = LoggerFactory.getLogger(ItemBrokerageGeneralServiceImpl.class);

	/**
	 * Hands out calculators by rule. This class asks only for the marketer rule and the other
	 * (participant) rule, and casts the result to MarketerBrokerageCalculator or
	 * NonMarketerMarketerBrokerageCalculator.
	 */
	@Autowired
	private BrokerageCalculateSupport brokerageCalculateSupport;

	@Autowired
	private IUserTargetService userTargetService;

	@Autowired
	private IItemBrokerageDetailService iItemBrokerageDetailService;

	@Autowired
	private IMarketStatService marketStatService;

	@Autowired
	private IUserPostService userPostService;

	@Autowired
	private ItemMapper itemMapper;

	@Autowired
	private ItemStageMapper itemStageMapper;

	@Autowired
	private ItemEvaluateMapper itemEvaluateMapper;

	@Autowired
	private PaymentCollectionMapper paymentCollectionMapper;

	@Autowired
	private ItemBrokerageGeneralMapper brokerageGeneralMapper;

	@Autowired
	private ITeamMemberService teamMemberService;

	/**
	 * Injected directly rather than fetched from the support; only its aheadAmount is used, when
	 * last month's items become eligible for their ahead payment.
	 */
	@Autowired
	private MarketerBrokerageCalculator landMarketerBrokerageHandler;

	@Autowired
	private ItemBrokerageDetailMapper itemBrokerageDetailMapper;

	@Autowired
	private IUserService userService;


	@Override
	public Page<BrokerageGeneralVO> selectPage(Page page, BrokerageGeneralVO itemBrokerageGeneral) {
		// Paging and filtering are done by the mapper's aheadPage query, with the VO's fields as
		// the filter.
		return brokerageGeneralMapper.aheadPage(page,itemBrokerageGeneral);
	}

	@Override
	public ItemBrokerageGeneral detail(Long id) {
		return this.getById(id);
	}

	@Override
	public Boolean add(ItemBrokerageGeneral itemBrokerageGeneral) {
		return this.save(itemBrokerageGeneral);
	}

	@Override
	public Boolean update(ItemBrokerageGeneral itemBrokerageGeneral) {
		return this.updateById(itemBrokerageGeneral);
	}

	/**
	 * Removes only the general row by id. Its detail rows stay; removeMarketerBrokerage is the
	 * path that removes both.
	 */
	@Override
	public Boolean delete(Long id) {
		return this.removeById(id);
	}

	/**
	 * 生成 ItemBrokerageGeneral
	 */
	@Override
	@Transactional
	public void doCreateBrokerageGeneralAndDetail(BrokerageDetailBO bo) {
		// The marketer-rule calculator also carries the supervisor and manager calculations, so
		// one instance serves all three rules below.
		MarketerBrokerageCalculator calculator = (MarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_MARKETER_RULE);
		Long userId = bo.getUserId();
		// Target and current-year payment are loaded and set on the BO for every rule. The
		// target's value goes through doubleValue before it becomes a BigDecimal.
		UserTarget userTarget = userTargetService.getUserTarget(userId);
		BigDecimal currentYearPayment = marketStatService.currentYearPayment(userId);
		BigDecimal paymentTarget = new BigDecimal(userTarget.getPaymentTarget().doubleValue());

		bo.setCurrentPayment(currentYearPayment);
		bo.setPaymentTarget(paymentTarget);


		// Leaders of the owner within 市场部. Those without a ratio are dropped, so only leaders with
		// a ratio get a team share row.
		Set<LeaderRatioBO> leaderRatioBO = teamMemberService.getLeader(bo.getUserId(),"市场部").stream()
				.filter(x -> x.getRatio() != null)
				.collect(Collectors.toSet());


		Set<ItemBrokerageDetail> brokerageLeaderDetailBOS = Sets.newHashSet();

		// Stays zero for the manager rule, which creates no leader rows; the general's totals then
		// hold only the owner's own amount.
		BigDecimal leaderPredictTotalAmount = BigDecimal.ZERO;

		if(bo.getBrokerageRule().equals(BrokerageRule.LAND_MARKETER_RULE.getCode())) {
			//市场部-个人提成预测

			bo = calculator.predictPersonalAmount(bo);

			//市场部-团队提成预测
			brokerageLeaderDetailBOS.addAll(calculator.predictTeamShareAmount(bo, leaderRatioBO));
			// Sum of the leaders' predicted shares. For example, shares of 50 and 20 give 70; the
			// general's totals below add the owner's predicted amount to this.
			leaderPredictTotalAmount = brokerageLeaderDetailBOS.stream()
					.map(ItemBrokerageDetail::getPredictAmount)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		}

		// Same steps as the marketer rule, except that the owner's own amount comes from
		// supervisorPersonalAmount. Only one of the three rule checks can match a given code.
		if(bo.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode())) {
			//主管个人提成预测

			bo = calculator.supervisorPersonalAmount(bo);

			//主管团队提成预测

			brokerageLeaderDetailBOS.addAll(calculator.predictTeamShareAmount(bo, leaderRatioBO));
			leaderPredictTotalAmount = brokerageLeaderDetailBOS.stream()
					.map(ItemBrokerageDetail::getPredictAmount)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		}

		// The manager's result is the owner's only row. Other methods find it as the TEAM_SHARE
		// mode row, so predictTeamShareAmount is not called here.
		if(bo.getBrokerageRule().equals(BrokerageRule.LAND_MANAGER_RULE.getCode())) {
			//经理个人提成预测
			bo = calculator.managerPersonalAmount(bo);
		}

		// No marketer ratio is set for the item (the calculator logged it): no brokerage is recorded.
		if(bo.getRate() == null) {
			return;
		}


		// Before any participant is added, marketer amount and total predict amount are the same
		// sum. For example, own 300 plus leader shares 70 gives 370 in both; participant and
		// actual amounts start at zero and participant status at NOT_START.
		ItemBrokerageGeneral general = ItemBrokerageGeneral.builder()
				.itemId(bo.getItemId())
				.marketerBrokerageAmount(bo.getPredictAmount().add(leaderPredictTotalAmount))
				.marketerAdvanceBrokerageAble(bo.getMarketerAdvanceBrokerageAble())
				.participantActualBrokerageAmount(BigDecimal.ZERO)
				.participantPredictBrokerageAmount(BigDecimal.ZERO)
				.brokeragePredictAmount(bo.getPredictAmount().add(leaderPredictTotalAmount))
				.brokerageActualAmount(BigDecimal.ZERO)
				.participantStatus(BrokerageState.NOT_START.getCode())
				.marketerStatus(bo.getMarketerStatus())
				.brokerageRate(bo.getRate())
				.build();

		// The general must be saved first, so that its generated id exists when the detail rows
		// are linked to it below.
		this.save(general);

		// The BO is itself an ItemBrokerageDetail, so after the calculator has filled it in it is
		// stored as the owner's own row, next to the leader rows.
		brokerageLeaderDetailBOS.add(bo);

		// Every row, the owner's and each leader's, gets the new general's id before the batch
		// insert.
		brokerageLeaderDetailBOS.stream().forEach(x -> {
			x.setGeneralId(general.getId());
		});

		//写入提成明细 包含团队提成明细和个人 : 市场部-个人 ->市场部-团队 ->主管 -> 经理
		iItemBrokerageDetailService.saveBatch(brokerageLeaderDetailBOS);

	}

	@Override
	public void addMarketerBrokerage(Long id) {
		//如果是负责人或者团队成员新建 则新建，如果合同金额为空，则不更新
		Item item = itemMapper.selectById(id);

		Long userId = item.getUserId();

		// Ids of all users in 市场部. An owner outside it never gets a general row, which is why the
		// methods below return early when getByItemId finds none.
		Set<Long> marketers = userService.usersByDepartment("市场部")
				.stream().map(IdNameVO::getId).collect(Collectors.toSet());

		if(!marketers.contains(userId)) {
			log.info("下单人非市场部人员，终止提成流程创建。");
			return;
		}

		//不是市场部的 不生产提成
		BrokerageDetailBO brokerageDetailBO = BrokerageDetailBO.builder()
				.amount(item.getAmount())
				.cate(item.getCate())
				.businessSource(item.getBusinessSource())
				.itemId(id)
				.build();

		// The owner's post picks the rule: "营销主管" selects the supervisor rule, "市场部经理" the manager
		// rule, and any other post, or no post, keeps the marketer rule.
		SimplePostModel postModel = userPostService.getMarketPostList(userId);

		String brokerageRule = BrokerageRule.LAND_MARKETER_RULE.getCode();

		if(postModel != null) {

			if(postModel.getName().equals("营销主管")) {
				brokerageRule = BrokerageRule.LAND_SUPERVISOR_RULE.getCode();
			}

			if(postModel.getName().equals("市场部经理")) {
				brokerageRule = BrokerageRule.LAND_MANAGER_RULE.getCode();
			}
		}

		// This rule code decides, in doCreateBrokerageGeneralAndDetail, which personal calculation
		// runs and whether leader rows are made.
		brokerageDetailBO.setBrokerageRule(brokerageRule);


		//msg 合同金额空
		if(item.getAmount() != null) {
			// A null contract amount creates nothing, but zero is allowed through. The BO starts
			// with zero amounts and NOT_PAYMENT as its marketer status.
			brokerageDetailBO.setAdvanceAmount(BigDecimal.ZERO);
			brokerageDetailBO.setPredictAmount(BigDecimal.ZERO);
			brokerageDetailBO.setActualAmount(BigDecimal.ZERO);
			brokerageDetailBO.setAheadAmount(BigDecimal.ZERO);
			brokerageDetailBO.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
			brokerageDetailBO.setUserId(item.getUserId());
			this.doCreateBrokerageGeneralAndDetail(brokerageDetailBO);
		}else {
			log.info("未设置合同金额，创建提成总表和客户经理提成记录终止。itemId[{}]",id);
		}



	}

	@Transactional
	@Override
	public void editMarketerBrokerage(ItemDTO itemDTO) {
		//如果是负责人或者团队成员新建，如果合同金额为空，则不更新

		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemDTO.getId());

		if(general == null){
			log.info("更新项目信息时发现未创建提成总表和明细表记录，更新提成信息逻辑终止。");
			return;
		}

		//个人提成
		// The item owner's own row, under whichever rule the owner's post gave it: personal for the
		// marketer and supervisor rules (not a participant's row, nor a supervisor's share of the own
		// team), the one team share row for the manager rule.
		ItemBrokerageDetail marketerDetail = iItemBrokerageDetailService.getOne(new LambdaQueryWrapper<ItemBrokerageDetail>()
				.eq(ItemBrokerageDetail::getGeneralId,general.getId())
				.eq(ItemBrokerageDetail::getDeleted,Boolean.FALSE)
				.eq(ItemBrokerageDetail::getUserId,itemMapper.selectById(itemDTO.getId()).getUserId())
				.and(w -> w.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.PERSONAL.getCode()).ne(ItemBrokerageDetail::getBrokerageRule,BrokerageRule.LAND_OTHER_RULE.getCode())
						.or().eq(ItemBrokerageDetail::getBrokerageRule,BrokerageRule.LAND_MANAGER_RULE.getCode()))
				);

		if(marketerDetail == null){
			log.info("更新项目信息时发现未创建提成总表和明细表记录，更新提成信息逻辑终止。");
			return;
		}

		// As on creation, this one calculator serves whichever of the three rules the stored row
		// carries.
		MarketerBrokerageCalculator calculator = (MarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_MARKETER_RULE);

		//区分是否需要更新

		BrokerageDetailBO brokerageDetailBO = BrokerageDetailBO.builder()
				.amount(itemDTO.getAmount())
				.cate(itemDTO.getCate())
				.businessSource(itemDTO.getBusinessSource())
				.itemId(itemDTO.getId())
				.build();

		brokerageDetailBO.setUserId(marketerDetail.getUserId());

		//更新主键
		brokerageDetailBO.setId(marketerDetail.getId());
		brokerageDetailBO.setGeneralId(general.getId());

		// Status comes from the general and the rule from the stored row. A later change of the
		// owner's post therefore does not switch the rule of an existing item.
		brokerageDetailBO.setMarketerStatus(general.getMarketerStatus());

		brokerageDetailBO.setBrokerageRule(marketerDetail.getBrokerageRule());

		// Only the marketer rule uses payment and target; as on creation, the payment is the current
		// year's, which the check compares with the yearly target's share to date.
		if(brokerageDetailBO.getBrokerageRule().equals(BrokerageRule.LAND_MARKETER_RULE.getCode())) {
			UserTarget userTarget = userTargetService.getUserTarget(marketerDetail.getUserId());
			BigDecimal currentYearPayment = marketStatService.currentYearPayment(marketerDetail.getUserId());
			BigDecimal paymentTarget = new BigDecimal(userTarget.getPaymentTarget().doubleValue());

			brokerageDetailBO.setPaymentTarget(paymentTarget);
			brokerageDetailBO.setCurrentPayment(currentYearPayment);
			brokerageDetailBO = calculator.predictPersonalAmount(brokerageDetailBO);
		}

		if(brokerageDetailBO.getBrokerageRule().equals(BrokerageRule.LAND_SUPERVISOR_RULE.getCode())) {
			brokerageDetailBO = calculator.supervisorPersonalAmount(brokerageDetailBO);
		}

		if(brokerageDetailBO.getBrokerageRule().equals(BrokerageRule.LAND_MANAGER_RULE.getCode())) {
			brokerageDetailBO = calculator.managerPersonalAmount(brokerageDetailBO);
		}

		// The owner's row is written before the team shares are recalculated from the updated BO.
		iItemBrokerageDetailService.update(brokerageDetailBO);

		BigDecimal leaderPredictTotalAmount = BigDecimal.ZERO;
		// Under the manager rule the owner's row is itself the general's team share row and has
		// just been updated. Reloading it as a leader row would count it twice, so the leader
		// total stays zero.
		if(!brokerageDetailBO.getBrokerageRule().equals(BrokerageRule.LAND_MANAGER_RULE.getCode())) {
			List<ItemBrokerageDetail> list = iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>()
					.eq(ItemBrokerageDetail::getGeneralId, general.getId())
					.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.TEAM_SHARE.getCode()));

			// Existing team share rows of the general are recalculated from the new owner amount.
			// saveOrUpdateBatch writes whatever the calculator returns, updating rows that carry
			// an id.
			List<ItemBrokerageDetail> itemBrokerageDetails = calculator.updateTeamShareAmount(list, brokerageDetailBO);
			iItemBrokerageDetailService.saveOrUpdateBatch(itemBrokerageDetails);

			leaderPredictTotalAmount = itemBrokerageDetails.stream()
					.map(ItemBrokerageDetail::getPredictAmount)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		}


		// Marketer amount is own plus leader shares; total predict also adds the participants'
		// stored total. For example, own 300, leaders 70 and participants 100 give 370 and 470.
		general.setMarketerBrokerageAmount(brokerageDetailBO.getPredictAmount().add(leaderPredictTotalAmount));
		general.setMarketerAdvanceBrokerageAble(brokerageDetailBO.getMarketerAdvanceBrokerageAble());
		general.setBrokerageRate(brokerageDetailBO.getRate());
		general.setBrokeragePredictAmount(brokerageDetailBO.getPredictAmount().add(general.getParticipantPredictBrokerageAmount()).add(leaderPredictTotalAmount));

		// Goes through this service's update, which is updateById, so only the general row is
		// written here.
		this.update(general);
	}

	//更新项目经理，提成明细更新
	@Override
	public void changeManagerBrokerage(ItemDTO itemDTO) {
		// Only the personal row under the marketer rule is moved to the new user. Supervisor- and
		// manager-rule rows, and leader team share rows, keep their user and amounts. Without a
		// general nothing changes.
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemDTO.getId());

		if(general != null) {
			iItemBrokerageDetailService.update(new LambdaUpdateWrapper<ItemBrokerageDetail>()
					.eq(ItemBrokerageDetail::getGeneralId,general.getId())
					.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.PERSONAL.getCode())
					.eq(ItemBrokerageDetail::getBrokerageRule,BrokerageRule.LAND_MARKETER_RULE.getCode())
					.set(ItemBrokerageDetail::getUserId,itemDTO.getUserId()));
		}

	}

	@Transactional
	@Override
	public void removeMarketerBrokerage(Long itemId) {
		// Without a general row (owner outside 市场部) there is nothing to remove. The general row
		// is removed first, then all of its details, in one transaction.
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemId);
		if(general == null) {return;}

		this.removeById(general.getId());
		//删除该总表关联的所有明细

		iItemBrokerageDetailService.remove(new LambdaQueryWrapper<ItemBrokerageDetail>()
				.eq(ItemBrokerageDetail::getGeneralId,general.getId()));
	}

	//参与人提成
	@Transactional
	@Override
	public void addParticipatorBrokerage(ItemStageVO itemStageVO, Long brokerageStageId) {

		// Amount, rows and totals are all based on the item's stored contract amount; if that
		// amount is null, nothing is recorded and only a log line is written.
		Item item = itemMapper.selectById(itemStageVO.getItemId());
		//msg 合同金额空
		if(item.getAmount() != null) {

			NonMarketerMarketerBrokerageCalculator calculator = (NonMarketerMarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_OTHER_RULE);

			// addParticipatorBrokerage does not create the general row; without one (owner outside
			// 市场部) nothing is recorded.
			ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemStageVO.getItemId());
			if(general == null) {return;}

			// Participants without a weight get no row. Each remaining participant gets an
			// other-rule personal row carrying the stage id, the stage weight and its own weight.
			Set<ItemStageVO.ParticipatorWeight> participators = itemStageVO.getParticipators();

			Set<ItemBrokerageDetail> participatorBrokerageDetails = participators.stream()
					.filter(s -> s.getWeight() !=null)
					.map(x -> {
						BrokerageDetailBO brokerageDetailBO = BrokerageDetailBO.builder().build();
						brokerageDetailBO.setBrokerageRule(BrokerageRule.LAND_OTHER_RULE.getCode());
						brokerageDetailBO.setBrokerageMode(BrokerageMode.PERSONAL.getCode());
						brokerageDetailBO.setAdvanceAmount(BigDecimal.ZERO);
						brokerageDetailBO.setPredictAmount(BigDecimal.ZERO);
						brokerageDetailBO.setActualAmount(BigDecimal.ZERO);

						brokerageDetailBO.setAmount(item.getAmount());
						brokerageDetailBO.setUserId(x.getUserId());
						brokerageDetailBO.setGeneralId(general.getId());

						brokerageDetailBO.setBrokerageStageId(brokerageStageId);
						brokerageDetailBO.setStageWeight(itemStageVO.getWeight());
						brokerageDetailBO.setParticipantWeight(x.getWeight());
						// Each row takes its status from the general as it stood before this call;
						// the general is set to PREDICTING only below.
						brokerageDetailBO.setParticipantStatus(general.getParticipantStatus());
						return calculator.predictAmount(brokerageDetailBO);
					}).collect(Collectors.toSet());

			//更新到参与人提成金额及赋值总提成金额
			BigDecimal participatorPredictTotalAmount = participatorBrokerageDetails.stream()
					.map(ItemBrokerageDetail::getPredictAmount)
					.reduce(BigDecimal.ZERO, BigDecimal::add);

			//个人提成明细
			iItemBrokerageDetailService.saveBatch(participatorBrokerageDetails);

			// Adds to the stored participant total, so stages accumulate. For example, a stored
			// 100 plus a new stage's 60 gives 160; total predict then becomes marketer amount plus
			// 160.
			general.setParticipantPredictBrokerageAmount(participatorPredictTotalAmount.add(general.getParticipantPredictBrokerageAmount()));
			general.setParticipantAdvanceStatus(Boolean.TRUE);
			general.setBrokeragePredictAmount(general.getMarketerBrokerageAmount().add(general.getParticipantPredictBrokerageAmount()));

			// Actual participant amount is reset to zero whenever a stage is added, and the
			// participant status moves to PREDICTING.
			general.setParticipantActualBrokerageAmount(BigDecimal.ZERO);
			general.setParticipantStatus(BrokerageState.PREDICTING.getCode());

			this.updateById(general);
		}else {
			log.info("未设置合同金额，创建参与人提成记录终止。itemId[{}]",item.getId());
		}
	}

	/**
	 * 需要先删除之前的，重新计算更新
	 */

	@Transactional
	@Override
	public void editParticipatorBrokerage(ItemStageVO itemStageVO) {
		// Rows are found by stage id alone. Their summed predict and actual amounts are what this
		// stage contributed to the general's totals.
		List<ItemBrokerageDetail> list = iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>().eq(ItemBrokerageDetail::getBrokerageStageId, itemStageVO.getId()));
		BigDecimal predictAmounts = list.stream()
				.map(ItemBrokerageDetail::getPredictAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		BigDecimal actualAmounts = list.stream()
				.map(ItemBrokerageDetail::getActualAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		//删除该参与人之前的提成记录,更新总表预提与实提
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemStageVO.getItemId());
		// Without a general, the method returns before anything is removed or re-added.
		if(general == null) {return;}
		// The stage's share is taken off first, because addParticipatorBrokerage reloads the
		// general and adds to its stored participant total. For example, 160 minus this stage's 60
		// gives 100; with a new 80 re-added, the total is 180.
		general.setParticipantPredictBrokerageAmount(general.getParticipantPredictBrokerageAmount().subtract(predictAmounts));
		general.setParticipantActualBrokerageAmount(general.getParticipantActualBrokerageAmount().subtract(actualAmounts));
		general.setBrokeragePredictAmount(general.getBrokeragePredictAmount().subtract(predictAmounts));

		// Old rows are removed before they are re-added. If the item's amount is now null, the
		// re-add records nothing, so the stage is left with no rows.
		iItemBrokerageDetailService.remove(new LambdaQueryWrapper<ItemBrokerageDetail>().eq(ItemBrokerageDetail::getBrokerageStageId, itemStageVO.getId()));

		updateById(general);

		//删除之前的评分
		itemEvaluateMapper.delete(new LambdaQueryWrapper<ItemEvaluate>().eq(ItemEvaluate::getItemId,itemStageVO.getItemId()));

		// The stage's own id is passed as the brokerage stage id, so the new rows can be found by
		// the same stage id again.
		this.addParticipatorBrokerage(itemStageVO,itemStageVO.getId());
	}

	//删除离场人 先删除离场人员需要进行离场人员的计算
	@Transactional
	@Override
	public void removeParticipatorBrokerage(Long itemStageId) {
		// If the stage has no rows, or its first row has no general id, the method returns without
		// changing anything.
		List<ItemBrokerageDetail> list = iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>().eq(ItemBrokerageDetail::getBrokerageStageId, itemStageId));

		//参与人阶段不存在
		if(CollectionUtils.isEmpty(list)) {return;}

		// The general is taken from the first row, so all rows of one stage are expected to share
		// one general.
		Long generalId = list.get(0).getGeneralId();

		//没有参与人的提成父记录
		if(generalId == null) {return;}

		ItemBrokerageGeneral general = getById(generalId);

		//检查提成记录的预提状态
		brokerageCalculateSupport.checkItemBrokerageStatusOnParticipantPredict(general.getParticipantStatus());

		BigDecimal participatorPredictTotalAmount = list.stream()
				.map(ItemBrokerageDetail::getPredictAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		BigDecimal actualAmounts = list.stream()
				.map(ItemBrokerageDetail::getActualAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		//更新提成总表 删除参与人的提成总额与预提放
		general.setParticipantPredictBrokerageAmount(general.getParticipantPredictBrokerageAmount().subtract(participatorPredictTotalAmount));
		general.setParticipantActualBrokerageAmount(general.getParticipantActualBrokerageAmount().subtract(actualAmounts));
		general.setBrokeragePredictAmount(general.getBrokeragePredictAmount().subtract(participatorPredictTotalAmount));

		this.updateById(general);


		// Rows are removed after the general is saved, within the same transaction.
		iItemBrokerageDetailService.remove(new LambdaQueryWrapper<ItemBrokerageDetail>().eq(ItemBrokerageDetail::getBrokerageStageId, itemStageId));
	}

	//实提算法

	/**
	 * 1、提成总表：更新参与人提成实际总额。
	 * 2、明细表：更新该参与人正式提成金额。
	 */
	//参与人 没结算过提成 结算提成 总表与该参与人的明细更新 （前置 流程检查 阶段已完成 阶段人员有团队或个人评分  ，   项目已结算 ）
	@Transactional
	@Override
	public void toSettleParticipatorBrokerage(Long itemId) {
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemId);

		List<ItemStage> stages = itemStageMapper.selectList(new LambdaQueryWrapper<ItemStage>().eq(ItemStage::getItemId, itemId));

		ItemEvaluate evaluate = itemEvaluateMapper.selectOne(new LambdaQueryWrapper<ItemEvaluate>()
				.eq(ItemEvaluate::getItemId, itemId).eq(ItemEvaluate::getDeleted,Boolean.FALSE));

		// Settlement needs a general, at least one stage and a live evaluation with a weight.
		// Anything missing only logs the settle-failed message and returns, with no exception.
		if(general == null || CollectionUtils.isEmpty(stages) || evaluate == null || evaluate.getWeight() == null){
			log.info(ErrorCode.BROKERAGE_SETTLE_FAILED.getErrorMsg()+"项目id:[{}]",itemId);
			return;
		}

		NonMarketerMarketerBrokerageCalculator calculator = (NonMarketerMarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_OTHER_RULE);

		// The calculator receives the general id, all stages of the item, the participant status
		// and the evaluation's weight, and from these it returns the detail rows with their actual
		// amounts set.
		ParticipantSettleDTO participantSettle = ParticipantSettleDTO.builder()
				.generalId(general.getId())
				.stages(stages)
				.brokerageState(general.getParticipantStatus())
				.weight(evaluate.getWeight())
				.build();

		List<ItemBrokerageDetail> itemBrokerageDetails = calculator.actualAmount(participantSettle);

		iItemBrokerageDetailService.updateBatchById(itemBrokerageDetails);

		BigDecimal participatorActualTotalAmount = itemBrokerageDetails.stream()
				.map(ItemBrokerageDetail::getActualAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		// The actual participant total is replaced by this settlement's sum rather than added to.
		// Advance is switched off and the status becomes NOT_SETTLE.
		general.setParticipantActualBrokerageAmount(participatorActualTotalAmount);
		general.setParticipantAdvanceStatus(Boolean.FALSE);
		general.setParticipantStatus(BrokerageState.NOT_SETTLE.getCode());

		this.updateById(general);
	}

	//说明 职责： 总表 更新 参与人预提的支付金额提成，项目客户经理提成预提的金额更新
	@Transactional
	@Override
	public void toSettleMarketerBrokerage(PaymentCollection payment) {
		//收款判定

		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(payment.getItemId());

		if(general == null) {
			log.info("项目提成总表为创建，终止此流程。itemId[{}]",payment.getItemId());
			return;
		}
		Item item = itemMapper.selectById(payment.getItemId());

		// Sums every live payment of the item, each double amount turned into a BigDecimal,
		// including the payment being handled.
		List<PaymentCollection> paymentList = paymentCollectionMapper.selectList(new LambdaQueryWrapper<PaymentCollection>()
				.eq(PaymentCollection::getItemId,payment.getItemId())
				.eq(PaymentCollection::getDeleted,Boolean.FALSE));
		//已付款金额
		BigDecimal payDone = paymentList.stream()
				.map(p -> BigDecimal.valueOf(p.getAmount())).reduce(BigDecimal.ZERO, BigDecimal::add);

		//状态判断

		brokerageCalculateSupport.checkItemBrokerageStatusOnMarketerPredict(general.getMarketerStatus());
		// The same current-year payment and target feed both the recalculation of last month's
		// team items and the eligibility check below.
		Long userId = itemMapper.selectById(payment.getItemId()).getUserId();
		BigDecimal currentYearPaymentAmount = marketStatService.currentYearPayment(userId);
		BigDecimal userTarget = new BigDecimal(userTargetService.getUserTarget(userId).getPaymentTarget().doubleValue());

		checkReturnPayment(payment, item, userId, currentYearPaymentAmount, userTarget);

		// When the check passes, the owner's last-month items still in NOT_PAYMENT become
		// TO_PREDICTING and open to advance, and their marketer rows get an ahead amount derived
		// from each row's predicted amount.
		if(brokerageCalculateSupport.checkMarketerPredictBrokerage(currentYearPaymentAmount,userTarget)) {
			List<ItemBrokerageGeneral> lastMonthItemsBrokerages = itemMapper.getLastMonthItems(DateUtils.getLastMonth23(LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1), userId, BrokerageState.NOT_PAYMENT.getCode());
			// An item whose ahead is already paid (done) is not put up for its ahead again.
			lastMonthItemsBrokerages.removeIf(ItemBrokerageGeneral::getMarketerAdvanceBrokerageDone);

			if(CollectionUtils.isNotEmpty(lastMonthItemsBrokerages)) {

				lastMonthItemsBrokerages.stream().forEach(i -> {
					i.setMarketerAdvanceBrokerageAble(Boolean.TRUE);
					i.setMarketerStatus(BrokerageState.TO_PREDICTING.getCode());
				});

				updateBatchById(lastMonthItemsBrokerages);

				List<Long> generalIds = lastMonthItemsBrokerages.stream()
						.map(BaseEntity::getId)
						.collect(Collectors.toList());

				// Detail rows are fetched by the mapper's getDetailForMarketer for the promoted
				// generals only, after those generals have been saved.
				List<ItemBrokerageDetail> details = itemBrokerageDetailMapper.getDetailForMarketer(generalIds);

				//更新项目可提成额对应的提金
				details.stream()
						.forEach(x -> {
							x.setAheadAmount(landMarketerBrokerageHandler.aheadAmount(x.getPredictAmount()));
						});

				iItemBrokerageDetailService.updateBatchById(details);

				log.info("更新了客户经理预提状态待预提");
			}

		}

		//更新总表状态 收款进度更新
		//回款项目 的金额比项目金额少
		if(item.getAmount() != null && item.getAmount().compareTo(payDone)==0) {
			general.setMarketerStatus(BrokerageState.NOT_SETTLE.getCode());
			this.updateById(general);
		}else {
			log.info("还有未回款项，暂不执行客户经理提成结算。");
		}
	}

	/**
	 * Recalculates last month's items across the teams of the user's leaders, using the user's
	 * current-year payment and target. updateAheadStatus calls it before reassessing advance
	 * eligibility.
	 */
	private void checkUserTarget(Long userId, BigDecimal currentYearPaymentAmount, BigDecimal userTarget) {
		//上月项目提成计算
		Set<ItemBrokerageGeneralDTO> lastMonthTeamBrokerages = getLeaderBrokerageDetailsByCustomerManagerId(userId);

		MarketerBrokerageCalculator calculator = (MarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_MARKETER_RULE);

		lastMonthTeamBrokerages.stream().forEach(oGeneral -> {
			//上月项目提成重新提成计算
			//获取提成人的主管的个人比例 以及主管id 及主管中间的人员id
			Set<LeaderRatioBO> leaderRatioBO = teamMemberService.getLeader(oGeneral.getUserId(), "市场部")
					.stream()
					.filter(y -> y.getRatio() != null)
					.collect(Collectors.toSet());

			BrokerageDetailBO brokerageDetailBO = buildBrokerageDetailBO(oGeneral);

			Set<ItemBrokerageDetail> itemBrokerageDetails = Sets.newHashSet();

			// The post checked is that of the user passed in, not of each item's owner. Only for a
			// 客户经理 are the personal amounts recalculated, and only on that user's own items whose
			// advance is not yet done.
			String postName = marketPostName(userId);

			if("客户经理".equals(postName)) {
				//要重新计算个人

				if(userId.equals(oGeneral.getUserId()) && !oGeneral.getMarketerAdvanceBrokerageDone()) {
					brokerageDetailBO.setCurrentPayment(currentYearPaymentAmount);
					brokerageDetailBO.setPaymentTarget(userTarget);
					BrokerageDetailBO personalDetailBO = calculator.predictPersonalAmount(brokerageDetailBO);
					// The id of the stored personal marketer-rule row is put on the recalculated
					// BO, so the batch save below updates that row.
					Long id = iItemBrokerageDetailService.getOne(new LambdaQueryWrapper<ItemBrokerageDetail>()
							.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
							.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.PERSONAL.getCode())
							.eq(ItemBrokerageDetail::getBrokerageRule, BrokerageRule.LAND_MARKETER_RULE.getCode()))
							.getId();

					personalDetailBO.setId(id);

					itemBrokerageDetails.add(personalDetailBO);
				}
			}

			// This check uses the item owner's post. Personal rows collected above are saved only
			// in the else branch, together with the team share rows.
			if("市场部经理".equals(marketPostName(oGeneral.getUserId()))) {
				//需要仅重新计算个人
				ItemBrokerageDetail managerDetail = iItemBrokerageDetailService.getOne(new LambdaQueryWrapper<ItemBrokerageDetail>()
						.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
						.eq(ItemBrokerageDetail::getBrokerageMode, BrokerageMode.TEAM_SHARE.getCode()));

				// A manager's own item holds one row, the manager rule's, stored as team share
				// (managerPersonalAmount): only it is recalculated and written.
				brokerageDetailBO = calculator.managerPersonalAmount(brokerageDetailBO);
				brokerageDetailBO.setId(managerDetail.getId());
				iItemBrokerageDetailService.updateById(brokerageDetailBO);
			}else {
				List<ItemBrokerageDetail> list = iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>()
						.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
						.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.TEAM_SHARE.getCode()));
				List<ItemBrokerageDetail> teamShareDetails = calculator.updateTeamShareAmount(list, brokerageDetailBO);
				itemBrokerageDetails.addAll(teamShareDetails);
				iItemBrokerageDetailService.saveOrUpdateBatch(itemBrokerageDetails);
			}

			// Totals are read back from the stored marketer rows after the writes above, so they
			// include rows that were not recalculated.
			BigDecimal marketerAmount = storedMarketerAmount(oGeneral.getId());

			oGeneral.setMarketerBrokerageAmount(marketerAmount);
			oGeneral.setMarketerAdvanceBrokerageAble(brokerageDetailBO.getMarketerAdvanceBrokerageAble());
			oGeneral.setBrokerageRate(brokerageDetailBO.getRate());
			oGeneral.setBrokeragePredictAmount(marketerAmount.add(oGeneral.getParticipantPredictBrokerageAmount()));


			// The DTO's matching properties are copied into a fresh entity, because the service's
			// update takes an ItemBrokerageGeneral.
			ItemBrokerageGeneral general = ItemBrokerageGeneral.builder().build();

			BeanUtil.copyProperties(oGeneral,general);

			this.update(general);
		});
	}

	/**
	 * Runs the same recalculation as checkUserTarget, but when a payment arrives. The caller
	 * passes the paid item's owner as userId, so the post checked below is that owner's.
	 */
	private void checkReturnPayment(PaymentCollection payment, Item item, Long userId, BigDecimal currentYearPaymentAmount, BigDecimal userTarget) {
		//上月项目提成计算
		Set<ItemBrokerageGeneralDTO> lastMonthTeamBrokerages = getLeaderBrokerageDetailsByCustomerManagerId(userId);

		MarketerBrokerageCalculator calculator = (MarketerBrokerageCalculator) brokerageCalculateSupport.getCalculator(BrokerageRule.LAND_MARKETER_RULE);

		lastMonthTeamBrokerages.stream().forEach(oGeneral -> {
			//上月项目提成重新提成计算

			BrokerageDetailBO brokerageDetailBO = buildBrokerageDetailBO(oGeneral);

			Set<ItemBrokerageDetail> itemBrokerageDetails = Sets.newHashSet();

			String postName = marketPostName(item.getUserId());

			if("客户经理".equals(postName)) {
				//要重新计算个人
				//未生成个人提成/已生成    未预提/已预提
				if( !oGeneral.getMarketerAdvanceBrokerageDone()) {

					// Personal amounts are recalculated for the paid item itself and for any other
					// item of the same owner, but only if their advance is not yet done.
					if(oGeneral.getItemId().equals(payment.getItemId()) || item.getUserId().equals(oGeneral.getUserId())) {

							brokerageDetailBO.setCurrentPayment(currentYearPaymentAmount);
							brokerageDetailBO.setPaymentTarget(userTarget);
							BrokerageDetailBO personalDetailBO = calculator.predictPersonalAmount(brokerageDetailBO);
							Long id = iItemBrokerageDetailService.getOne(new LambdaQueryWrapper<ItemBrokerageDetail>()
									.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
									.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.PERSONAL.getCode())
									.eq(ItemBrokerageDetail::getBrokerageRule, BrokerageRule.LAND_MARKETER_RULE.getCode()))
									.getId();

							personalDetailBO.setId(id);

							itemBrokerageDetails.add(personalDetailBO);

					}


				}
			}

			if("市场部经理".equals(marketPostName(oGeneral.getUserId()))) {
				//需要仅重新计算个人
				ItemBrokerageDetail managerDetail = iItemBrokerageDetailService.getOne(new LambdaQueryWrapper<ItemBrokerageDetail>()
						.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
						.eq(ItemBrokerageDetail::getBrokerageMode, BrokerageMode.TEAM_SHARE.getCode()));

				// For a manager-owned item only the manager's team share row is recalculated and
				// written; other rows stay as stored.
				brokerageDetailBO = calculator.managerPersonalAmount(brokerageDetailBO);
				brokerageDetailBO.setId(managerDetail.getId());
				iItemBrokerageDetailService.updateById(brokerageDetailBO);
			}else {
				List<ItemBrokerageDetail> list = iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>()
						.eq(ItemBrokerageDetail::getGeneralId, oGeneral.getId())
						.eq(ItemBrokerageDetail::getBrokerageMode,BrokerageMode.TEAM_SHARE.getCode()));
				List<ItemBrokerageDetail> teamShareDetails = calculator.updateTeamShareAmount(list, brokerageDetailBO);
				itemBrokerageDetails.addAll(teamShareDetails);
				iItemBrokerageDetailService.saveOrUpdateBatch(itemBrokerageDetails);
			}

			BigDecimal marketerAmount = storedMarketerAmount(oGeneral.getId());

			oGeneral.setMarketerBrokerageAmount(marketerAmount);
			oGeneral.setMarketerAdvanceBrokerageAble(brokerageDetailBO.getMarketerAdvanceBrokerageAble());
			oGeneral.setBrokerageRate(brokerageDetailBO.getRate());
			// Total predict is stored participants plus the marketer rows as read back from the
			// database, the same sum as in checkUserTarget.
			oGeneral.setBrokeragePredictAmount(oGeneral.getParticipantPredictBrokerageAmount().add(marketerAmount));


			ItemBrokerageGeneral general = ItemBrokerageGeneral.builder().build();

			BeanUtil.copyProperties(oGeneral,general);

			this.update(general);
		});
	}

	/**
	 * The name of the user's 市场部 post; null when the user holds none, which no post check matches.
	 */
	private String marketPostName(Long userId) {
		SimplePostModel postModel = userPostService.getMarketPostList(userId);
		return postModel == null ? null : postModel.getName();
	}

	/**
	 * The marketer amount of a general: the sum of its stored marketer rows (personal and team
	 * share, recalculated or not); participant rows are of the other rule.
	 */
	private BigDecimal storedMarketerAmount(Long generalId) {
		return iItemBrokerageDetailService.list(new LambdaQueryWrapper<ItemBrokerageDetail>()
				.eq(ItemBrokerageDetail::getGeneralId, generalId)
				.ne(ItemBrokerageDetail::getBrokerageRule, BrokerageRule.LAND_OTHER_RULE.getCode())).stream()
				.map(ItemBrokerageDetail::getPredictAmount)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private Set<ItemBrokerageGeneralDTO> getLeaderBrokerageDetailsByCustomerManagerId(Long userId) {
		// Every leader counts here, including those without a ratio. A user with no leader yields
		// an empty set, and the callers then recalculate nothing.
		Set<LeaderRatioBO> leader = teamMemberService.getLeader(userId, "市场部");

		Set<ItemBrokerageGeneralDTO> lastMonthTeamBrokerages = Sets.newHashSet();

		leader.stream()
				.forEach(x -> {
					//用户id 负责人和团队成员都得更新
					Set<Long> juniorUserIds = teamMemberService.getJuniorUserIds(x.getUserId());
					// Each leader's own items are gathered with those of the leader's juniors.
					// Items from all leaders are merged into one set.
					juniorUserIds.add(x.getUserId());

					Set<ItemBrokerageGeneralDTO> leaderTeamBrokerages = itemMapper.getLastMonthTeamItems(
							DateUtils.getLastMonth23(LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1), juniorUserIds);

					lastMonthTeamBrokerages.addAll(leaderTeamBrokerages);
				});
		return lastMonthTeamBrokerages;
	}

	/**
	 * Builds a marketer-rule BO from the stored amount and rate. Both must be non-null. The advance
	 * is left unset, so writing the BO back keeps the advance already paid on the row.
	 */
	private BrokerageDetailBO buildBrokerageDetailBO(ItemBrokerageGeneralDTO  oGeneral) {
		BrokerageDetailBO bo = BrokerageDetailBO.builder()
				//有变化的只有合同金额
				.amount(oGeneral.getAmount())
				.marketerStatus(BrokerageState.NOT_PAYMENT.getCode())
				.build();

		bo.setGeneralId(oGeneral.getId());
		bo.setUserId(oGeneral.getUserId());

		bo.setBrokerageRule(BrokerageRule.LAND_MARKETER_RULE.getCode());
		bo.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
		bo.setRate(oGeneral.getBrokerageRate());

		bo.setPredictAmount(BigDecimal.ZERO);
		//实际提成金额
		bo.setActualAmount(BigDecimal.ZERO);
		bo.setAheadAmount(BigDecimal.ZERO);

		//按比例算预提
		bo.setPredictAmount(oGeneral.getAmount()
				.multiply(oGeneral.getBrokerageRate())
				.divide(Constants.HUNDRED));
		return bo;
	}

	@Override
	public List<ItemBrokerageGeneral> computedAbleList() {

		// A general is listed when its marketer status is one of these four, or its participant
		// status is NOT_SETTLE. The or joins the two conditions as alternatives.
		HashSet<String> status = Sets.newHashSet();
		status.add(BrokerageState.TO_PREDICTING.getCode());
		status.add(BrokerageState.NOT_SETTLE.getCode());
		status.add(BrokerageState.NOT_PAYMENT.getCode());
		status.add(BrokerageState.PREDICTED.getCode());

		//参与人是否具备实际提成状态 或 市场部是否具有实际提成的状态
		return this.list(new LambdaQueryWrapper<ItemBrokerageGeneral>()
				.in(ItemBrokerageGeneral::getMarketerStatus,status)
				.or()
				.eq(ItemBrokerageGeneral::getParticipantStatus, BrokerageState.NOT_SETTLE.getCode())
		);
	}

	@Override
	public Boolean updateMarketerStatus(Long id, Boolean marketerStatus) {
		// The flag is written to the advance-able column of the one row with this id; the marketer
		// status column is not touched.
		return this.update(
				new LambdaUpdateWrapper<ItemBrokerageGeneral>()
						.eq(ItemBrokerageGeneral::getId, id)
						.set(ItemBrokerageGeneral::getMarketerAdvanceBrokerageAble, marketerStatus)
		);
	}

	//前置辅助方法
	/**
	 * 完成项目的提成总表是否关闭校验
	 * 注意将当前的参与人状态作为提成的可计算状态（不一定是项目本身状态），若是已经关闭的项目，则不允许入场
	 * @param itemId
	 */

	@Override
	public void beforeToSettleParticipatorBrokerage(Long itemId) {
		// No general means there is nothing to close, so the check passes. Only a CLOSED
		// participant status throws.
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemId);
		if(general != null) {
			if(general.getParticipantStatus().equals(BrokerageState.CLOSED.getCode())) {
				ErrorCode.throwBusinessException(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1);
			}
		}
	}

	@Override
	public void beforeToSettleMarketerBrokerage(PaymentCollection payment) {
		// Same guard as for participants, but on the marketer status of the paid item's general.
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(payment.getItemId());
		if(general != null) {
			if(general.getMarketerStatus().equals(BrokerageState.CLOSED.getCode())) {
				ErrorCode.throwBusinessException(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1);
			}
		}
	}

	@Override
	public void beforeEditMarketerBrokerage(ItemDTO itemDTO) {
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemDTO.getId());

		//提成总表不存在
		if(general == null) {
			// Creates the general instead of checking it. That may still create nothing, if the
			// owner is outside 市场部 or the amount is null. The closed check is skipped either way.
			this.addMarketerBrokerage(itemDTO.getId());
			log.info("更新项目信息时创建了相关的提成记录");
			return;
		}
		if(general.getMarketerStatus().equals(BrokerageState.CLOSED.getCode())) {
			ErrorCode.throwBusinessException(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1);
		}
	}

	@Override
	public void beforeAddParticipatorBrokerage(ItemStageVO itemStageVO) {
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemStageVO.getItemId());

		if(general == null) {
			// When no general row exists, this creates it; the participants of the stage are
			// recorded once, with its id, by addParticipatorBrokerage after the stage is saved.
			this.addMarketerBrokerage(itemStageVO.getItemId());
			log.info("更新项目信息时创建了相关的提成记录");
			return;
		}

		if(general.getParticipantStatus().equals(BrokerageState.CLOSED.getCode())) {
			ErrorCode.throwBusinessException(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1);
		}
	}

	//提成总表已关闭时不允许移除参与人
	@Override
	public void beforeRemoveParticipatorBrokerage(Long itemStageId) {
		// The stage is loaded only to find its item; the general is then looked up by that item.
		ItemStage itemStage = itemStageMapper.selectById(itemStageId);
		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(itemStage.getItemId());
		//可能不存在
		if(general != null) {
			if(general.getParticipantStatus().equals(BrokerageState.CLOSED.getCode())) {
				ErrorCode.throwBusinessException(ErrorCode.BROKERAGE_ITEM_STATE_ERROR1);
			}
		}
	}


	@Override
	public void beforeToSettleMarketerBrokerage(Long paymentId) {
		// Loads the payment by id and runs the same closed check as the overload that takes the
		// payment.
		PaymentCollection payment = paymentCollectionMapper.selectById(paymentId);

		this.beforeToSettleMarketerBrokerage(payment);
	}


	@Transactional
	@Override
	public void toSettleMarketerBrokerage(Long paymentId) {
		// The payment is loaded through the mapper's getDeleted. This reverses the payment path:
		// items that fall below the check lose their advance eligibility.
		PaymentCollection payment = paymentCollectionMapper.getDeleted(paymentId);

		Long userId = itemMapper.selectById(payment.getItemId()).getUserId();
		BigDecimal currentYearPaymentAmount = marketStatService.currentYearPayment(userId);
		BigDecimal userTarget = new BigDecimal(userTargetService.getUserTarget(userId).getPaymentTarget().doubleValue());
		if(!brokerageCalculateSupport.checkMarketerPredictBrokerage(currentYearPaymentAmount,userTarget)) {
			// When the check fails, the owner's last-month items in TO_PREDICTING go back to
			// NOT_PAYMENT with advance off. Their detail rows' ahead amounts are not changed here.
			List<ItemBrokerageGeneral> lastMonthItemsBrokerages = itemMapper.getLastMonthItems(DateUtils.getLastMonth23(LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1), userId, BrokerageState.TO_PREDICTING.getCode());

			if(CollectionUtils.isNotEmpty(lastMonthItemsBrokerages)) {
				lastMonthItemsBrokerages.stream().forEach(i -> {
					i.setMarketerAdvanceBrokerageAble(Boolean.FALSE);
					i.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
				});
				updateBatchById(lastMonthItemsBrokerages);
				log.info("更新了客户经理预提状态为回款中");
			}
		}

		ItemBrokerageGeneral general = brokerageGeneralMapper.getByItemId(payment.getItemId());

		// A general row already moved to NOT_SETTLE by full payment returns to NOT_PAYMENT. Any
		// other status, or an item without a general row, is left as is.
		if(general != null && general.getMarketerStatus().equals(BrokerageState.NOT_SETTLE.getCode())) {
			general.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
			updateById(general);
		}

	}

	@Override
	public void updateAheadStatus(Long userId) {
		// Personal and team amounts are recalculated first, so the status change below follows the
		// fresh totals.
		BigDecimal currentYearPaymentAmount = marketStatService.currentYearPayment(userId);
		BigDecimal userTarget = new BigDecimal(userTargetService.getUserTarget(userId).getPaymentTarget().doubleValue());

		checkUserTarget(userId, currentYearPaymentAmount, userTarget);

		List<ItemBrokerageGeneral> lastMonthItemsBrokerages = itemMapper.getLastMonthItemsInStatus(DateUtils.getLastMonth23(LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1), userId);

		// The two conditions test the same check with opposite results, so when the list is
		// non-empty one branch runs. Items whose advance is done stay unchanged in memory but are
		// still saved.
		if(brokerageCalculateSupport.checkMarketerPredictBrokerage(currentYearPaymentAmount,userTarget) && CollectionUtils.isNotEmpty(lastMonthItemsBrokerages)) {
			// An item whose ahead is already paid (done) is not put up for its ahead again.
			lastMonthItemsBrokerages.stream().filter(i -> !i.getMarketerAdvanceBrokerageDone()).forEach(i -> {
				i.setMarketerAdvanceBrokerageAble(Boolean.TRUE);
				i.setMarketerStatus(BrokerageState.TO_PREDICTING.getCode());
			});
			updateBatchById(lastMonthItemsBrokerages);
		}

		if(!brokerageCalculateSupport.checkMarketerPredictBrokerage(currentYearPaymentAmount,userTarget) && CollectionUtils.isNotEmpty(lastMonthItemsBrokerages)) {
			// Every listed item is reset here, including items whose advance is already done.
			lastMonthItemsBrokerages.stream().forEach(i -> {
				i.setMarketerAdvanceBrokerageAble(Boolean.FALSE);
				i.setMarketerStatus(BrokerageState.NOT_PAYMENT.getCode());
			});
			updateBatchById(lastMonthItemsBrokerages);
		}


	}

	@Override
	public ItemDTO getItemByBrokerageGeneralId(Long generalId) {
		// Looks up the item that owns the given general through the item mapper; nothing is
		// computed here.
		return itemMapper.getItemByBrokerageGeneralId(generalId);
	}

	@Override
	public List<BrokerageGeneralVO> xList(BrokerageGeneralVO brokerageGeneralVO) {
		// Filtering is left to the mapper's xList query, with the VO's fields as the criteria.
		return brokerageGeneralMapper.xList(brokerageGeneralVO);
	}
}
